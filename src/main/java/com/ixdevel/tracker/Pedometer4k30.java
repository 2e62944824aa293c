/*
 * Shows pedometer totals for a device on three cards. The day before yesterday and yesterday come
 * from a JSON history reply or from its copy in the local database. Today comes from a live device
 * command. onCreate binds the cards and reads the device id and protocol from the intent extras.
 * Then requestData either renders the cached history and sends the command, or fetches the history
 * first. Both requests share one response handler whose onFinish calls onHttpFinish, and the
 * isFirst flag decides whether a reply is parsed as history JSON or as the command's line-based
 * text; initItemWidget must run before any card is filled, because the four value fields point at
 * whichever card it last bound.
 */
package com.ixdevel.tracker;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.zalneren.DbManger;
import com.util.timeConversion;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计步器
 */
public class Pedometer4k30 extends AppBaseActivity {
	
    public static final String TAG = Pedometer4k30.class.getName();

    /**
     * Key of the history reply's object that holds one entry per date, looked up with the strings
     * in keys.
     */
    public static final String DATA = "data";
    /**
     * Per-day fields read by showData; each is optional, and a missing one leaves that value's
     * text as it was.
     */
    public static final String CALORIE = "t_kl";
    public static final String DISTANCE = "t_dis";
    public static final String TIME = "t_time";
    public static final String STEPS = "t_step";

    /**
     * Card for today, filled only from the device command reply.
     */
    private View tdy;
    /**
     * Past-day cards: index 0 is yesterday and 1 the day before, matching the order of keys so
     * iteratData can pair them by index.
     */
    private View[] bdys = new View[2];
    private SvrRequestParams m_httpReq;
    private timeConversion m_tCov;
    private String m_szDevDid;
    private String m_szDevProtocol;
    public DbManger m_db;
    /**
     * Dates as yyyy-MM-dd for yesterday and the day before, set by getDateStr; they are the lookup
     * keys into the history JSON and the cache-hit test in requestData.
     */
    private String[] keys = new String[2];
    /**
     * True until the history reply is handled or a command is sent; it tells onHttpFinish which of the two requests the
     * shared handler just finished.
     */
    private boolean isFirst = true;

    /**
     * Raw history read from the database; besides the cache check, rspHdlrRequetPedometer uses it
     * to choose between inserting and updating the stored row.
     */
    private String cachedata;

    /**
     * Value fields of the card last passed to initItemWidget, shared by showData and
     * rspHdlrSendCmd.
     */
    private TextView steps;
    private TextView distance;
    private TextView time;
    private TextView energy;

    /**
     * One handler serves both the history request and the device command, so onHttpFinish must
     * tell them apart through isFirst.
     */
    private AsyncHttpResponseHandler respHandler = new AsyncHttpResponseHandler() {

        private String content;

        @Override
        public void onStart() {
            // Reset here so that a failed request, which never reaches onSuccess, finishes with an
            // empty string and shows the query error.
            content = "";
            loadingDialogShow(getString(R.string.str_app_main_in_qureying),
                    false);
        }

        @Override
        public void onSuccess(String content) {
            this.content = content;
        }

        @Override
        public void onFinish() {
            // Runs after success and failure alike, passing whatever body was captured.
            onHttpFinish(this.content);
        }
    };

    private View.OnClickListener tListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title refresh icon and the update button both refetch only today's values; the
            // past days are not reloaded.
            switch (v.getId()) {
                case R.id.app_items_imageButton_right:
                case R.id.update_text_button:
                    requestCmd();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedometer4k30);
        // Widgets are inflated before initVal because requestData may fill the cards at once, and
        // parserBundle must run first so the device id and protocol are set before any request is
        // built.
        initWidget();
        parserBundle();
        initVal();
    }

    @Override
    public void backTo(View view) {
        toExit(RESULT_OK, true);
    }

    private void initWidget() {
        ((TextView) findViewById(R.id.app_items_textView_title))
                .setText(R.string.pedometer);
        ImageView iv = (ImageView) findViewById(R.id.app_items_imageButton_right);
        iv.setImageDrawable(getResources().getDrawable(
                R.drawable.img_title_bt_right_refresh_selector));
        iv.setOnClickListener(tListener);
        findViewById(R.id.update_text_button).setOnClickListener(tListener);
        // Each ViewStub is inflated once and the returned view is kept, since the stub itself
        // leaves the layout when inflated.
        bdys[1] = ((ViewStub) findViewById(R.id.before_yesterday)).inflate();
        ((TextView) bdys[1].findViewById(R.id.steps_key))
                .setText(R.string.day_before_yesterday);
        bdys[0] = ((ViewStub) findViewById(R.id.yesterday)).inflate();
        ((TextView) bdys[0].findViewById(R.id.steps_key))
                .setText(R.string.yesterday);
        tdy = ((ViewStub) findViewById(R.id.today)).inflate();
        ((TextView) tdy.findViewById(R.id.steps_key))
                .setText(R.string.today);
        calculateCircle();
    }

    private void calculateCircle() {
        DisplayMetrics metrics = getResources()
                .getDisplayMetrics();
        // Circle side is a third of the screen width, e.g. 1080 px gives 360 px.
        int diameter = metrics.widthPixels / 3 * 1;
        // Converts 10 dp to pixels, rounding to nearest: at density 2.0 this is 20.5, cast to 20;
        // at 1.5 it is 15.5, cast to 15.
        int margins = (int) (10.0f * metrics.density + 0.5);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                diameter, diameter);
        params.setMargins(margins, margins, margins, margins);
        // One params object is shared by all three circles, so they get identical sizes and
        // margins.
        bdys[0].findViewById(R.id.circle_layout)
                .setLayoutParams(
                        params);
        bdys[1].findViewById(R.id.circle_layout)
                .setLayoutParams(params);
        tdy.findViewById(R.id.circle_layout)
                .setLayoutParams(
                        params);

        // Value column fills the rest of the row at the circle's height and sits to its right; it
        // has no left margin since the circle's right margin already separates them.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, diameter);
        params.setMargins(0, margins, margins, margins);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.circle_layout);
        bdys[0].findViewById(R.id.item_val)
                .setLayoutParams(
                        params);
        bdys[1].findViewById(R.id.item_val)
                .setLayoutParams(params);
        tdy.findViewById(R.id.item_val).setLayoutParams(
                params);
    }

    private void initVal() {
        m_db = new DbManger(this);
        m_httpReq = new SvrRequestParams(this);
        m_tCov = new timeConversion();
        requestData();
    }

    private void requestData() {
        String[] dateStr = getDateStr();
        // getDateStr ran just before, so keys holds the current dates for the check below.
        cachedata = m_db.queryPedom(m_szDevDid);
        Log.i(TAG, cachedata);
        if (cachedata != null && !"".equals(cachedata)) {
            JSONObject cache = JSON.parseObject(cachedata);

            // The cache is used only when both past dates are present; otherwise the history is
            // fetched again.
            if (cache.containsKey(keys[0]) && cache.containsKey(keys[1])) {
                Log.i(TAG, "read cache");
                iteratData(cache);
                isFirst = false;
                // With the past days shown from cache, only today's command is sent.
                requestCmd();
                return;
            }
        }
        Log.i(TAG, "do http request");
        // Pending requests are cancelled first because every request reports to the same handler.
        m_httpReq.cancelRequests();
        // Requests the last three days as UTC bounds; the reply reaches onHttpFinish with isFirst
        // still true.
        m_httpReq.ahcToPedometer(m_szDevDid, dateStr[0], dateStr[1],
                respHandler);
    }

    private void requestCmd() {
        String cmd = "pdm?";
        m_httpReq.cancelRequests();
        // Cleared before sending so the reply is parsed by rspHdlrSendCmd.
        isFirst = false;
        String szCmdId;
        // Command id depends on protocol: "1" sends 5 and any other value 9; m_szDevProtocol must
        // be non-null here.
        if (m_szDevProtocol.equals("1")) {
            szCmdId = "5";
        } else {
            szCmdId = "9";
        }
        m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
                m_szDevProtocol, cmd, szCmdId, respHandler);
    }

    private String[] getDateStr() {
        String[] stAndet = new String[2];

        // Milliseconds per day, 86,400,000, which fits in an int before widening to long.
        long oneDay = 24 * 3600 * 1000;

        long curTime = System.currentTimeMillis();

        // The history window starts three days back, covering both past cards.
        long start = curTime - oneDay * 3;

        SimpleDateFormat format1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat(
                "yyyy-MM-dd");

        keys[0] = format2.format(new Date(curTime - oneDay));
        keys[1] = format2.format(new Date(curTime - oneDay * 2));

        // Local-time strings are converted to UTC by timeConversion before being sent as the range
        // bounds.
        stAndet[0] = m_tCov.parseLocaleTime2Uct(format1
                .format(new Date(start)));
        stAndet[1] = m_tCov.parseLocaleTime2Uct(format1
                .format(new Date(curTime)));

        return stAndet;
    }

    private void onHttpFinish(String content) {
        loadingDialogDismiss();
        // An empty body means failure or no content; only the error dialog appears and no card
        // changes.
        if ("".equals(content)) {
            showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
        } else {
            if (isFirst) {
                // The command is sent before parsing, so today's request goes out even if the
                // history JSON lacks data; requestCmd already clears isFirst, so its reply goes to
                // rspHdlrSendCmd.
                requestCmd();
                rspHdlrRequetPedometer(content);
                isFirst = false;
            } else {
                rspHdlrSendCmd(content);
            }
        }
    }

    private void rspHdlrRequetPedometer(String content) {
        JSONObject object = JSON.parseObject(content);
        if (object.containsKey(DATA)) {
            JSONObject data = object.getJSONObject(DATA);
            // Only an empty cached string inserts a new row; any other value, including null,
            // updates the existing one.
            if ("".equals(cachedata)) {
                m_db.addPed(m_szDevDid, data.toString(), "");
            } else {
                m_db.setPedContent(m_szDevDid, data.toString());
            }
            iteratData(data);
        }
    }

    private void iteratData(JSONObject data) {
        for (int i = 0; i < keys.length; i++) {
            if (data.containsKey(keys[i])) {
                showData(data.getJSONObject(keys[i]), bdys[i]);
            }
        }
    }

    /**
     * Repoints the shared value fields to the given card; whoever fills a card must call this
     * first.
     */
    private void initItemWidget(View v) {
        steps = (TextView) v.findViewById(
                R.id.steps_val);
        distance = (TextView) v.findViewById(
                R.id.distance_val);
        time = (TextView) v.findViewById(
                R.id.time_val);
        energy = (TextView) v.findViewById(
                R.id.calories_val);
    }

    private void showData(JSONObject o, View v) {
        initItemWidget(v);
        if (o.containsKey(CALORIE)) {
            energy.setText(procCalorChange(o
                    .getIntValue(CALORIE)));
        }
        if (o.containsKey(DISTANCE)) {
            distance.setText(procDistChange(o.getDouble(DISTANCE)));
        }
        if (o.containsKey(TIME)) {
            time.setText(proctimeChange(o.getIntValue(TIME)));
        }
        if (o.containsKey(STEPS)) {
            steps.setText(o.getString(STEPS));
        }
    }

    /**
     * Below 10 shows 0; below 1000 keeps whole tens and shows them as hundredths, e.g. 456 → 45 →
     * 0.45; from 1000 up shows whole thousands, e.g. 2500 → 2.
     */
    private String procCalorChange(int cal) {
        String s;
        if (cal < 10) {
            s = "0" + getString(R.string.energy);
        } else if (cal < 1000) {
            int c_10 = cal / 10;
            // A BigDecimal built from the double carries binary error such as
            // 0.450000000000000011; setScale(2) with half-up rounding trims it to 0.45.
            BigDecimal bd = new BigDecimal((double) c_10 / 100d);
            s = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
                    + getString(R.string.energy);
        } else {
            s = (int) (cal / 1000) + getString(R.string.energy);
        }
        return s;
    }

    /**
     * Divides by 1000 and rounds to two decimals: 1234 → 1.23; doubleValue drops trailing zeros,
     * so 1500 → 1.5.
     */
    private String procDistChange(Double meter) {
        String s;
        if (meter == 0) {
            s = "0" + getString(R.string.distance);
        } else {
            double kmeter =  (double)meter / 1000;
            BigDecimal bd = new BigDecimal(kmeter);
            s = (bd.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue())
                    + getString(R.string.distance);
        }
        return s;
    }

    /**
     * Seconds to hours and minutes: 0 → 0 minutes, 1 to 59 → the less-than-one-minute text, 3725 →
     * 62 minutes → 1 hour 2 minutes; hours appear only when non-zero and leftover seconds are
     * dropped.
     */
    private String proctimeChange(int second) {
        String s;
        if (second == 0) {
            s = "0" + getString(R.string.str_global_minute);
        } else if (second < 60) {
            s = getString(R.string.less1min);
        } else {
            int min = second / 60;
            String result = "";
            int h = min / 60;
            if (0 < h) {
                result = result + h
                        + getString(R.string.str_global_hour);
            }
            result = result + min % 60
                    + getString(R.string.str_global_minute);
            s = result;
        }
        return s;
    }

    private void rspHdlrSendCmd(String content) {
        // The command reply always fills the today card.
        initItemWidget(tdy);
        ResponseSplit rs = new ResponseSplit(content);
        List<String> lstRs = rs.split();
        // A valid reply splits into three parts, and the third holds the readings one per line.
        if (3 == lstRs.size()) {
            String[] result = lstRs.get(2).split("\n");
            if (result.length > 9) {
                steps.setText(regex("[\\d]+", result[6]));
                // Captures hours:minutes, e.g. 1:05, for proctimeChange(String).
                time.setText(proctimeChange(regex(
                        "[\\d]+:[\\d]+",
                        result[7])));
                // Distance and calories take digits, any one character, then digits, e.g. 3.42.
                distance.setText(procDistChange(regex(
                        "[\\d]+.[\\d]+",
                        result[8])));
                energy.setText(procCarlChange(regex(
                        "[\\d]+.[\\d]+",
                        result[9])));
            }
        } else {
            // Any other shape is treated as an error reply, and its option code picks the message.
            showErrDlg(getString(AppMoreInfoTabOpt
                    .getOptTipMsgResId(AppMoreInfoTabOpt
                            .getOptCode(content))));
        }
    }

    /**
     * The text is already formatted by the device; only 0.00 is shortened to 0.
     */
    private String procDistChange(String dist) {
        return "0.00".equals(dist) ? "0" + getString(R.string.distance)
                : dist
                + getString(R.string.distance);
    }

    /**
     * Expects a dot in cal. Values under 1 keep their decimals (0.35 stays 0.35, 0.00 becomes 0),
     * and larger ones keep only the whole part (12.50 → 12).
     */
    private String procCarlChange(String cal) {
        String c = cal.substring(0, cal
                .indexOf("."));
        return "0".equals(c) ? "0.00".equals(cal) ? "0"
                + getString(R.string.energy) : cal
                + getString(R.string.energy) : c
                + getString(R.string.energy);
    }

    /**
     * Parses h:mm: 1:05 gives 1 hour 5 minutes, and 0:30 gives 30 minutes with no hour part.
     */
    private String proctimeChange(String hour) {
        String result = "";
        int h = Integer.parseInt(hour.substring(
                0,
                hour.indexOf(":")));
        if (0 < h) {
            result = result + h
                    + getString(R.string.str_global_hour);
        }
        result = result
                + Integer.parseInt(hour.substring(
                hour.indexOf(":") + 1))
                + getString(R.string.str_global_minute);
        return result;
    }

    /**
     * Returns the first match anywhere in str, or the initVal string when there is none.
     */
    private String regex(String regex, String str) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.find() ? m.group() : getString(R.string.initVal);
    }

    /**
     * Without extras the device id and protocol stay null.
     */
    private void parserBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_szDevDid = bundle.getString("devDid");
            m_szDevProtocol = bundle.getString("devProtocol");
        }
    }

}
