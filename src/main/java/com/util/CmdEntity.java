/*
 * Holds one command record (IMEI, content, a millisecond timestamp and a type), with setters for
 * all but the type, a localized countdown formatter for a minute count, and a check of whether the
 * timestamp lies within the last five minutes.
 */
package com.util;

import android.content.Context;

public class CmdEntity {
    private String imei;
    private String content;
    private long time;
    private String type;

    public CmdEntity(String imei,String content,long time,String type) {
        this.imei = imei;
        this.content = content;
        this.time   = time;
        this.type   =type;
    }
    @Override
    public String toString() {
        // The content text is left out of this summary.
        return "CmdEntity{" +
                "imei='" + imei + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Formats a minute count in one of three shapes. Values below 60 stay in minutes (45 gives
     * "(45min left)"). Whole hours drop the minutes (120 gives "(2h left)"). Anything else shows
     * both (125 gives "(2h5min left)"). Chinese labels are used only when the locale's country is
     * CN, and negative values fall into the minutes branch.
     */
    public String getCutdown(int mtrace, Context context) {
        String countDown;
        String local = context.getResources().getConfiguration().locale.getCountry();
        Boolean isCN = "CN".equals(local);
        if (mtrace < 60) {
            countDown =
                    (isCN ? ("(" + mtrace + "分钟)") : ("(" + mtrace + "min left)"));
        } else {
            if (mtrace % 60 == 0) {
                countDown =
                        (isCN ? ("(" + mtrace / 60 + "小时)") : ("(" + mtrace / 60 + "h left)"));
            } else {
                countDown =
                        isCN ? ("(" + mtrace / 60 + "小时" + mtrace % 60 + "分钟)") : (
                                "(" + mtrace / 60 + "h" + mtrace % 60 + "min left)");
            }
        }
        return countDown;
    }



    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getImei() {
        return imei;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
    /**
     * True while no more than 300000 ms (5 × 60 × 1000) have passed since time, so time must be in
     * epoch milliseconds like System.currentTimeMillis. A timestamp in the future also gives true.
     */
    public boolean isExpire() {
       return (System.currentTimeMillis() - time) <= (5 * 60 * 1000);
    }
}
