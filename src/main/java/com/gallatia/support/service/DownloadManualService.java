/*
 * Downloads a device manual or updates one as an IntentService task, and reports progress as local
 * broadcasts of integer status codes. Each start request first goes through onStart, which starts
 * both SpiceManagers and rebroadcasts the last status. It then reaches onHandleIntent on the
 * worker thread, which sends a contents request and blocks on a latch of two counts. The request
 * listeners chain on, contents first and then an image request, and every ending counts the latch
 * down to zero, resets isRunning and broadcasts a final status; the success endings also call
 * stopSelf. A failure at any step goes through onRequestException, which releases the latch and
 * picks one of four failure codes.
 */
package com.gallatia.support.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.gallatia.support.bo.DeviceManual;
import com.gallatia.support.bo.Image;
import com.gallatia.support.service.request.GallatiaGetManualContents;
import com.gallatia.support.service.request.GallatiaGetManualImages;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.service.spice.AFLResizerRetroFitSpiceService;
import com.gallatia.support.util.Logger;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DownloadManualService extends IntentService
{
    private static final String TAG = "DownloadManualService";

    /**
     * Class containing constants for the download status
     */
    public static final class DOWNLOAD_STATUS
    {
        public static final int BEFORE_START            = -1;
        public static final int START                   = 10;
        public static final int CHECKING_FOR_UPDATE     = 12;
        public static final int DOWNLOADING_DATA        = 20;
        public static final int DOWNLOADING_UPDATE      = 22;
        public static final int DOWNLOADING_IMAGES      = 25;
        public static final int DOWNLOADING_IMAGES_PROGRESS = 26;
        public static final int FINISHING               = 30;
        public static final int DONE                    = 50;
        public static final int FAILED                  = 66;
        public static final int UPDATE_FAILED           = 67;
        public static final int FAILED_NO_NETWORK       = 70;
        public static final int UPDATE_FAILED_NO_NETWORK= 71;
        public static final int UP_TO_DATE              = 48;
    }

    /**
     * onHandleIntent reads GET_STATUS, TASK_DOWNLOAD_MANUAL and TASK_PERFORM_UPDATE as boolean
     * flags, checked in that order so the first true one wins; DEVICE_ID carries the id string and
     * ACTIVITY_NAME is only logged.
     */
    public static final class EXTRA
    {
        public static final String DEVICE_ID            = "extra_device_id";
        public static final String SYSTEM_LANG          = "language";
        public static final String TASK_PERFORM_UPDATE  = "update_contents";
        public static final String TASK_DOWNLOAD_MANUAL = "download_manual";
        public static final String GET_STATUS           = "get_status";
        public static final String ACTIVITY_NAME        = "activity_name";
        public static final String STOP_INTENT          = "stop_intent";
    }


    /**
     * Runs the manual contents requests; aflSpiceManager, declared further down, runs the image
     * requests, and both are started in onStart and stopped in onDestroy.
     */
    private SpiceManager gallatiaSpiceManager = new SpiceManager(AFLGoogleHttpClientSpiceService.class);
    /**
     * Holds the last status sent, so onStart can replay it to a caller that starts listening late;
     * it stays BEFORE_START until the first task changes it.
     */
    private int downloadStatusId = DOWNLOAD_STATUS.BEFORE_START;


    public DownloadManualService()
    {
        // IntentService uses this name for its worker thread.
        super("DownloadManualService");
    }

    /**
     * Called for every start request; broadcasts the current status right away.
     *
     * @param intent
     * @param startId
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        // super.onStart only queues the intent for the worker thread, so the status below is sent
        // at once, even while the worker is blocked waiting on a running download.
        super.onStart(intent, startId);

        startSpiceManager(gallatiaSpiceManager, aflSpiceManager);
        sendCurrentStatusIdIntent();
    }

    /**
     * Starting only managers that aren't started yet keeps every later onStart call harmless.
     */
    private void startSpiceManager(SpiceManager ... spiceManagers)
    {
        for(SpiceManager spiceManager:spiceManagers)
        {
            if(!spiceManager.isStarted())
            {
                spiceManager.start(getApplicationContext());
            }
        }
    }

    private void stopSpiceManager(SpiceManager ... spiceManagers)
    {
        for(SpiceManager spiceManager:spiceManagers)
        {
            // Exceptions from shouldStop are logged and swallowed, so onDestroy still reaches
            // super.onDestroy.
            if(spiceManager.isStarted())
            {
                try
                {
                    spiceManager.shouldStop();
                }
                catch (Exception ex)
                {
                    logError(ex);
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        stopSpiceManager(gallatiaSpiceManager, aflSpiceManager);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        logInfo(intent.getStringExtra(EXTRA.ACTIVITY_NAME));

        // A status request needs no work here, and it doesn't wait behind the running task's latch
        // for its answer, because onStart has already sent the status.
        if(intent.getExtras().getBoolean(EXTRA.GET_STATUS,false))
        {
            // the current status is already broadcast from onStart
        }
        else if(intent.getExtras().getBoolean(EXTRA.TASK_DOWNLOAD_MANUAL,false))
        {
            if(isRunning)
            {
                logInfo("already running");
            }
            else if(isDoneDownload)
            {
                logInfo("is done downloading");
                onDoneDownloading();
            }
            else
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.START);
                logInfo("start running");

                isRunning = true;
                // Two counts: one when the contents response arrives, one when the images are
                // stored or no image step is needed, so the worker waits for the whole chain.
                handleIntentLatch = new CountDownLatch(2);

                String deviceId = intent.getExtras().getString(EXTRA.DEVICE_ID);

                // The language comes from the default locale, not from an extra; with device "abc"
                // and language "en" the cache key becomes "abcen".
                getManualData(deviceId,Locale.getDefault().getLanguage());

                try
                {
                    // Blocking here keeps IntentService from taking the next intent or finishing
                    // until the listeners count the latch to zero; an interrupt is only logged.
                    handleIntentLatch.await();
                }
                catch(InterruptedException ex)
                {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
        else if(intent.getExtras().getBoolean(EXTRA.TASK_PERFORM_UPDATE,false))
        {
            // Unlike the download branch, an update runs even after isDoneDownload is set; only a
            // task still running blocks it.
            if(isRunning)
            {
                logInfo("already running update");
            }
            else
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.CHECKING_FOR_UPDATE);
                logInfo("start running update");

                isRunning = true;
                handleIntentLatch = new CountDownLatch(2);

                String deviceId = intent.getExtras().getString(EXTRA.DEVICE_ID);

                updateManualData(deviceId,Locale.getDefault().getLanguage());

                try
                {
                    handleIntentLatch.await();
                }
                catch(InterruptedException ex)
                {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    /*****************************************
     * Image Checker
     ****************************************/

    private SpiceManager aflSpiceManager = new SpiceManager(AFLResizerRetroFitSpiceService.class);

    // counted down by the request listeners; onHandleIntent waits on it until all requests are finished
    private CountDownLatch handleIntentLatch;

    /*****************************************
     * Running Tasks
     ****************************************/

    private boolean isRunning;
    private boolean isDoneDownload;

    private void updateManualData(String deviceId, String currentLanguage)
    {
        GallatiaGetManualContents manualContentsSpiceRequest = new GallatiaGetManualContents(deviceId, currentLanguage, true);
        // Shares its cache key with the download request for the same device and language, but its
        // listener reports failures with the update codes.
        gallatiaSpiceManager.execute(manualContentsSpiceRequest,deviceId+currentLanguage,-1L, new UpdateManualContentRequestListener(handleIntentLatch));
    }

    private class UpdateManualContentRequestListener implements RequestListener<DeviceManual>
    {
        CountDownLatch latchReference;

        public UpdateManualContentRequestListener(CountDownLatch countDownLatch)
        {
            latchReference = countDownLatch;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            onRequestException(spiceException, latchReference, true);
        }

        @Override
        public void onRequestSuccess(DeviceManual deviceManual)
        {
            // The first count is spent as soon as any response arrives, so onRequestException
            // later only has one count left to release.
            latchReference.countDown();

            if(deviceManual != null)
            {
                if(deviceManual.isContentUpToDate())
                {
                    // An up-to-date manual needs no image step, so the second count is spent here
                    // as well.
                    latchReference.countDown();

                    isRunning = false;

                    onUpToDateDownloading();
                }
                else if(deviceManual.getImages() != null)
                {
                    updateImageContent(latchReference,deviceManual.getImages());
                }
                else
                {
                    // A changed manual without its image list is reported as an update failure.
                    onRequestException(null, latchReference, true);
                }
            }
            else
            {
                onRequestException(null, latchReference, true);
            }
        }
    }

    private void getManualData(String deviceId, String currentLanguage)
    {
        // Sent before the request starts, so a quick result's status always comes after it.
        setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.DOWNLOADING_DATA);

        GallatiaGetManualContents manualContentsSpiceRequest = new GallatiaGetManualContents(deviceId, currentLanguage, false);
        // The listener is given the latch created for this request, and later steps in the chain
        // count down that same object.
        gallatiaSpiceManager.execute(manualContentsSpiceRequest,deviceId+currentLanguage,-1L, new DownloadManualContentRequestListener(handleIntentLatch));
    }

    private class DownloadManualContentRequestListener implements RequestListener<DeviceManual>
    {
        CountDownLatch latchReference;

        public DownloadManualContentRequestListener(CountDownLatch countDownLatch)
        {
            latchReference = countDownLatch;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            onRequestException(spiceException, latchReference, false);
        }

        @Override
        public void onRequestSuccess(DeviceManual deviceManual)
        {
            latchReference.countDown();

            if(deviceManual != null)
            {
                if(deviceManual.getImages() != null)
                {
                    logInfo("downloade manual in lang "+deviceManual.getLanguage());
                    // The second count is left for getImageContent or its listener.
                    getImageContent(latchReference, deviceManual.getImages());
                }
                else
                {
                    logInfo("error no images?");
                    // Without its image list the manual is incomplete, so the download fails.
                    onRequestException(null, latchReference, false);
                }
            }
            else
            {
                onRequestException(null, latchReference, false);
            }
        }
    }

    private void getImageContent(CountDownLatch countDownLatch, Image.ImageList images)
    {
        // Sent before the size check, so an empty image list still shows DOWNLOADING_IMAGES and
        // then FINISHING.
        setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.DOWNLOADING_IMAGES);

        if(images.size() > 0)
        {
            GallatiaGetManualImages imageDownloadSpiceRequest = new GallatiaGetManualImages(images,true);
            // The fixed key "downloadImageContent" is shared by every image download, whatever the
            // device.
            aflSpiceManager.execute(imageDownloadSpiceRequest, "downloadImageContent", -1L, new GetImagesRequestListener(handleIntentLatch));
        }
        else
        {
            // With no images there is nothing to fetch, so the download finishes at once and
            // counts the latch to zero here.
            setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.FINISHING);

            isRunning = false;
            isDoneDownload = true;

            countDownLatch.countDown();

            onDoneDownloading();
        }
    }

    private void updateImageContent(CountDownLatch countDownLatch, Image.ImageList images)
    {
        // DOWNLOADING_UPDATE is only sent when there are images to fetch; an empty list goes
        // straight to UP_TO_DATE.
        if(images.size() > 0)
        {
            setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.DOWNLOADING_UPDATE);

            GallatiaGetManualImages imageDownloadSpiceRequest = new GallatiaGetManualImages(images,false);
            aflSpiceManager.execute(imageDownloadSpiceRequest, "updateImageContent", -1L, new UpdateImagesRequestListener(handleIntentLatch));
        }
        else
        {
            countDownLatch.countDown();

            isRunning = false;

            onUpToDateDownloading();
        }
    }

    private class GetImagesRequestListener implements RequestListener<Boolean>
    {
        CountDownLatch latchReference;

        public GetImagesRequestListener(CountDownLatch countDownLatch)
        {
            latchReference = countDownLatch;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            onRequestException(spiceException, latchReference, false);
        }

        @Override
        public void onRequestSuccess(Boolean result)
        {
            // The Boolean result is not read; any success counts as a finished download.
            setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.FINISHING);

            isRunning = false;
            isDoneDownload = true;

            // Second count-down: the images are stored. It comes after the flags, so a request
            // the worker takes up next sees this download as done.
            latchReference.countDown();

            onDoneDownloading();
        }
    }

    private class UpdateImagesRequestListener implements RequestListener<Boolean>
    {
        CountDownLatch latchReference;

        public UpdateImagesRequestListener(CountDownLatch countDownLatch)
        {
            latchReference = countDownLatch;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            onRequestException(spiceException, latchReference, true);
        }

        @Override
        public void onRequestSuccess(Boolean b)
        {
            // The update path never sets isDoneDownload, so a later download request still runs in
            // full.
            isRunning = false;

            latchReference.countDown();

            onUpToDateDownloading();
        }
    }

    /*****************************************
     * Finish or Exception
     ****************************************/

    private void onRequestException(SpiceException spiceException, CountDownLatch countDownLatch, boolean wasUpdate)
    {
        // Reads the remaining count once and releases all of it: 2 when the contents request
        // failed, 1 when a later step failed.
        long count = countDownLatch.getCount();

        for(int i=0;i<count;i++)
        {
            countDownLatch.countDown();
        }

        isRunning = false;
        // Clearing isDoneDownload makes the next download request start from the beginning.
        isDoneDownload = false;

        // NoNetworkException with an update gives UPDATE_FAILED_NO_NETWORK, without one it gives
        // FAILED_NO_NETWORK, and every other failure gives UPDATE_FAILED or FAILED.
        if(spiceException != null && spiceException instanceof NoNetworkException)
        {
            if(wasUpdate)
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.UPDATE_FAILED_NO_NETWORK);
            }
            else
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.FAILED_NO_NETWORK);
            }
        }
        else
        {
            if(wasUpdate)
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.UPDATE_FAILED);
            }
            else
            {
                setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.FAILED);
            }
        }

        if(spiceException == null)
        {
            spiceException = new SpiceException("Something went wrong, probably something bad cause the exception was null");
        }

        logError(spiceException);
    }

    private void onDoneDownloading()
    {
        setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.DONE);

        // stopSelf() without a start id asks for the whole service to stop, not only for the
        // current start request.
        stopSelf();
    }

    private void onUpToDateDownloading()
    {
        // Used for an update that had nothing to fetch as well as for one that fetched its images.
        setCurrentStatusAndSendIntent(DOWNLOAD_STATUS.UP_TO_DATE);

        stopSelf();
    }

    private void setCurrentStatusAndSendIntent(int status)
    {
        // The status is stored before it is sent, so an onStart that comes later replays this
        // value.
        downloadStatusId = status;

        sendDownloadStatusIntent(status);
    }

    private void sendCurrentStatusIdIntent()
    {
        sendDownloadStatusIntent(downloadStatusId);
    }

    private void sendDownloadStatusIntent(int status)
    {
        // LocalBroadcastManager delivers only to receivers in this app's process, registered for
        // "manual_download_status", and the code is in the int extra
        // "manual_download_status_extra".
        Intent statusIntent = new Intent("manual_download_status");
        statusIntent.putExtra("manual_download_status_extra",status);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);
    }

    /*****************************************
     * Logger
     ****************************************/

    private void logError(Exception ex)
    {
        Logger.W(TAG, ex.getMessage(), ex);
    }

    private void logInfo(String message)
    {
        Logger.W(TAG,message);
    }
}
