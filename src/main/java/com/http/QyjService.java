/*
 * onBind returns null, so clients cannot bind to this service; the inner QyjBinder returns the
 * enclosing service instance.
 */
package com.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/*
 * 服务程序
 */
public class QyjService extends Service
{
	@Override
	public IBinder onBind(Intent vIt){return null;}
	
	/*
	 * Service与Activity间数据传递媒介类，该类用于返回QyjService实例
	 */
	public class QyjBinder extends Binder
	{
		QyjService getService()
		{
			return QyjService.this;
		}
	}
}
