/*
 * Downloads manual images through the resizer service and writes each one to an images folder in
 * internal storage. Each source URL is Base64-encoded into the path and requested as a square of
 * 300 density-independent pixels. When enabled, a local broadcast reports progress before each
 * image. Any Retrofit error stops the loop and surfaces as a SpiceException.
 */
package com.gallatia.support.service.request;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Image;
import com.gallatia.support.service.DownloadManualService;
import com.gallatia.support.service.api.ImageResizer;
import android.util.Base64;
import com.gallatia.support.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class GallatiaGetManualImages extends AFLRetrofitSpiceRequest<Boolean, ImageResizer> {
    private static final String TAG = "GallatiaGetManualImages";

    private Image.ImageList imageList;
    /**
     * Set only by the list constructor. The single-image constructor leaves it at 0 and
     * sendUpdateIntent false, so that path sends no progress.
     */
    private int totalImages;
    private boolean sendUpdateIntent;

    public GallatiaGetManualImages(Image.ImageList imageList, boolean sendUpdateIntent) {
        super(Boolean.class, ImageResizer.class);
        this.imageList = imageList;
        totalImages = imageList.size();
        this.sendUpdateIntent = sendUpdateIntent;
    }
    public GallatiaGetManualImages(Image image) {
        super(Boolean.class, ImageResizer.class);
        imageList = new Image.ImageList();
        imageList.add(image);
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        try {
            int current = 0;
            for(Image image : imageList) {
				// Pre-increment numbers images from 1, so for three images the broadcasts carry 1,
				// 2 and 3 of 3.
				if(sendUpdateIntent) sendImageStatusIntent(++current);
                // URL-safe, unwrapped and unpadded so the encoding fits in one path segment.
                String encodedUrl = Base64.encodeToString(image.getUrl().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                // This is 300 dp in pixels: on a density of 2.0 it is 600, requested as 600x600.
                int imageSize =(int) (300 * Resources.getSystem().getDisplayMetrics().density);
                InputStream inputStream = getService().getResizedImage(imageSize, encodedUrl);
                Logger.D(TAG, "downloading image #" + current, new Pair<String, Object>("url", image.getUrl()), new Pair<String, Object>("resizer url", "http://images.example/image/fill/" + imageSize + "x" + imageSize + "/" + encodedUrl + "/img.png"));
                // A null stream writes no file and the loop goes on.
                if(inputStream != null) saveFile(inputStream, image.getName());
            }
        } catch (RetrofitError r) {
            Logger.E(TAG, r.getMessage(), r);
            try {
                // Both outcomes throw. If the status check throws, including the 504 error for a
                // null response, the inner block builds the reason; if it returns, the lines after
                // it do.
                checkHttpStatusCode(r.getResponse(), null);
            } catch (Throwable e) {
                final String reason;
                // Network errors get a fixed reason. Otherwise the body is logged and the HTTP
                // reason phrase is used.
                if (r.getKind() == RetrofitError.Kind.NETWORK) {
                    reason = "request_network_error";
                } else {
                    String body = IOUtils.toString(r.getResponse().getBody().in(), "UTF-8");
                    Logger.E(TAG, "Error", new Pair<String, Object>("RESPONSE", body));
                    reason = r.getResponse().getReason();
                }
                throw new SpiceException(reason);
            }
            final String reason;
            if (r.getKind() == RetrofitError.Kind.NETWORK) {
                reason = "request_network_error";
            } else {
                String body = IOUtils.toString(r.getResponse().getBody().in(), "UTF-8");
                Logger.E(TAG, "Error", new Pair<String, Object>("RESPONSE", body));
                reason = r.getResponse().getReason();
            }
            throw new SpiceException(reason);
        }
        return true;
    }

    /**
     * Writes the stream to the images folder and closes it. An IO error fails the request.
     */
    private void saveFile(InputStream inputStream, String filename) throws IOException {
        final File folder = new File(SupportApp.getInstance().internalStoragePath(), "images");
        if(!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            final File file = new File(folder, filename);
            // Rejects names that resolve outside the images folder, such as "../x.png". The file
            // is skipped, and the finally block still closes the input stream.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                Log.e(TAG, "Invalid image name: " + filename);
                return;
            }
            fos = new FileOutputStream(file);

            int size;
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            while ((size = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, size);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        } finally {
            // Runs on every exit, including the early return above; closing fos again after close
            // is harmless.
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(inputStream);
        }
    }

	private void sendImageStatusIntent(int current) {
		Intent intent = new Intent("manual_download_status");
        intent.putExtra("manual_download_status_extra", DownloadManualService.DOWNLOAD_STATUS.DOWNLOADING_IMAGES_PROGRESS);
		intent.putExtra("manual_image_current_download_extra", current);
		intent.putExtra("manual_image_total_download_extra", totalImages);
        LocalBroadcastManager.getInstance(SupportApp.getInstance()).sendBroadcast(intent);
	}

    @Override
    public String getUniqueKey() {
        return null;
    }
}
