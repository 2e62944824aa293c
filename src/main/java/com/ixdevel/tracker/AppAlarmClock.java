package com.ixdevel.tracker;

import com.welveTo.AppBaseActivity;

/**
 * 闹钟设置
 */

public class AppAlarmClock extends AppBaseActivity{
}
