package com.http;

/*
 * 定时器线程定义
 */
public class QyjTimerTask extends QyjCBExecute
{
}
