package com.norledex.mdm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.receiver.ReceiverBattery;
import com.norledex.mdm.util.RestrictionUtils;
import com.norledex.mdm.util.Utils;

import java.lang.reflect.InvocationTargetException;

public class NorledexBGService extends Service {
    private final static String			TAG								= "AMTELMDM_BGService";
    private Context 					context							= null;
    private static int					REGISTER_NOTIF_ID				= 10;
    private static ReceiverBattery rB;

    private DataContext					objDC;

    /**
     * Repeat interval of BGTask, 1000 ms. A value of 0 or less skips the first post and stops
     * rescheduling.
     */
    long								nBGInt_milli					= 1 * 1000;

    private BGHandler					mBGHandler						= null;
    private Looper						mBGLooper						= null;
    private BGTask						mBGTask							= null;

    public NorledexBGService()
    {

        // May still be null here; StartBGService fetches it again if so.
        context = Utils.GetContext( null );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Utils.Log( TAG, "onStartCommand BGService");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Utils.Log( TAG, "onDestroy BGService: will restart services now." );
        super.onDestroy();

        // Stop must come before start: StartBGService overwrites rB, so the registered receiver
        // could not be unregistered afterwards.
        StopBGService();
        //	Start the service again

        StartBGService();
    }

    public void onCreate()
    {
        super.onCreate();
        Utils.Log( TAG, "onCreate BGService");
        StartBGService();
    }


    public void callSetForeground( boolean flag )
    {
        try
        {
            // Looked up by reflection; every failure is swallowed, so a missing method is a silent
            // no-op.
            getClass().getMethod("setForeground", Boolean.TYPE).invoke(this, Boolean.valueOf(flag));
        }
        catch (NoSuchMethodException localNoSuchMethodException)
        {
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
        }
        catch (IllegalAccessException localIllegalAccessException)
        {
        }
        catch (InvocationTargetException localInvocationTargetException)
        {
        }
    }

    public IBinder onBind(Intent arg0)
    {

        Utils.Log( TAG, "onBind BGService");
        return null;
    }


    private void StartBGService()
    {
        try
        {
            if( context == null ) context = Utils.GetContext( null );


            // Runs first so startForeground is called before any other setup.
            notifyRegistered ();
            rB = new ReceiverBattery ();
            registerReceiver(rB,
                    new IntentFilter(Intent.ACTION_BATTERY_LOW));

            if (objDC == null) {
                objDC = new DataContext(context);
            }

            // Start the Handler

            HandlerThread thread 	= new HandlerThread ( "Thread_BGService" );
            thread.start();

            mBGLooper 				= thread.getLooper();
            mBGHandler				= new BGHandler(mBGLooper);
            // An empty message; BGHandler.handleMessage does nothing with it.
            Message msg 			= mBGHandler.obtainMessage();
            mBGHandler.sendMessage(msg);

            mBGTask					= new BGTask();
            if (nBGInt_milli > 0)
                mBGHandler.postDelayed(mBGTask, nBGInt_milli);


            Utils.Log( TAG, "****** StartBGService nBGInt_milli = " + Utils.cStr( nBGInt_milli ) );

        } catch (Exception e)
        {
            Utils.LogError( TAG, "****** StartBGService Error = " + Utils.cStr( nBGInt_milli ), e );
        }
    }

    private void StopBGService()
    {
        try
        {
            Utils.Log( TAG, "****** StopBGService");

            unregisterReceiver( rB );

            //		Stop the Handler
            if( mBGHandler != null ) mBGHandler.removeCallbacks( mBGTask );
            if( mBGLooper != null ) mBGLooper.quit();
            // Cleared on both paths so a later call cannot reuse a stopped handler.
            mBGHandler			= null;

        } catch (Exception e)
        {
            mBGHandler			= null;
        }
    }

    /**
     * Ongoing, non-clearable notification with id 10; tapping it brings the existing main activity
     * to the front instead of stacking a new one.
     */
    public synchronized void notifyRegistered() {

        long when = System.currentTimeMillis();

        NotificationCompat.Builder mNotif = new NotificationCompat.Builder(context);
        mNotif.setSmallIcon(R.drawable.amtellogosmall);
        mNotif.setWhen(when);

        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(Constants.PackageName, Constants.MainActivityName);
        notificationIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotif.setOngoing(true);
        mNotif.setOnlyAlertOnce(true);
        mNotif.setContentIntent(contentIntent);
        mNotif.setContentTitle("NORLEDEX");

        Notification mNotification = mNotif.build();
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        startForeground(REGISTER_NOTIF_ID, mNotification);
    }


    private final class BGHandler extends Handler
    {
        public BGHandler( Looper looper )
        {
            super( looper );
        }

        @Override
        public void handleMessage(Message msg)  {
        }
    }

    class BGTask implements Runnable
    {
        public void run()
        {
            // Locks this BGTask instance, not the service.
            synchronized (this)
            {
                try {

                    try
                    {
                        // Only checks when restrictions are on and at least one of the two package
                        // lists is non-empty.
                        if (objDC.IsRestrictionsEnabled()
                                && (!objDC.getPS(Constants.RestrictedPackages).equals("")
                                || !objDC.getPS(Constants.RestrictedPackageFences).equals("") )) {
                            RestrictionUtils.CheckForRestrictions(null);
                        }

                    } catch (Exception e)
                    {
                        Utils.LogError(TAG, "BGTask CheckForRestrictions", e);
                    }


                    // Reposted even if the check threw, because the inner catch handles that case.
                    if ( nBGInt_milli > 0 )	mBGHandler.postDelayed( this, nBGInt_milli);
                }
                catch( Exception e )
                {
                    Utils.LogError( TAG, "BGTask", e );
                }
            }

        }
    }

}
