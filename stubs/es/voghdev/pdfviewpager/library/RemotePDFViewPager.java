// Stand-in for pdfviewpager's RemotePDFViewPager (es.voghdev.pdfviewpager.library): a ViewPager that
// downloads a PDF (any URL that URLConnection opens: http, https, file) into the cache folder through
// the given DownloadFile, or a plain one, and relays the listener's calls; the caller then sets a
// PDFPagerAdapter on the downloaded file.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        this(context, new UrlConnectionDownload(listener), url, listener);
    }

    public RemotePDFViewPager(Context context, DownloadFile downloadFile, String url,
                              DownloadFile.Listener listener) {
        super(context);
        File folder = new File(context.getCacheDir(), "pdfviewpager");
        folder.mkdirs();
        // The file is named after the URL's last segment, query included.
        downloadFile.download(url, new File(folder, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath());
    }

    /** The plain downloader: reads the URL on its own thread and reports on the main thread. */
    private static class UrlConnectionDownload implements DownloadFile {
        private final Listener listener;
        private final Handler mainThread = new Handler(Looper.getMainLooper());

        UrlConnectionDownload(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void download(final String url, final String destinationPath) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URLConnection connection = new URL(url).openConnection();
                        final int total = connection.getContentLength();
                        int done = 0;
                        byte[] buffer = new byte[8192];
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(destinationPath)) {
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                                done += n;
                                final int progress = done;
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdate(progress, total);
                                    }
                                });
                            }
                        }
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(url, destinationPath);
                            }
                        });
                    } catch (final IOException | RuntimeException e) {
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
