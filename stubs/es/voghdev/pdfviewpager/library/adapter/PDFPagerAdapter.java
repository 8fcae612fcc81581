// Stand-in for pdfviewpager's PDFPagerAdapter (es.voghdev.pdfviewpager.library.adapter): one page view per
// page of a local PDF, rendered by android.graphics.pdf.PdfRenderer; where the file can't be rendered
// (missing, not a PDF, no renderer on the host) it shows one plain white page. close() releases the file.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";
    /** Pixels per PDF point (1/72 inch) of a rendered page. */
    private static final int RENDER_SCALE = 2;
    /** A plain page: A4 in points. */
    private static final int PLAIN_WIDTH = 595;
    private static final int PLAIN_HEIGHT = 842;

    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private final int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        int count = 0;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            count = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w(TAG, "can't render " + pdfPath + ", showing a plain page", e);
        }
        // A file that can't be read still counts as one page here, drawn plain white. The
        // library's adapter has no renderer in that case and counts 0 pages.
        pageCount = Math.max(count, 1);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A plain ImageView with no zoom, unlike the library, whose pages are zoomable through
        // PhotoView.
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageBitmap(renderPage(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private Bitmap renderPage(int position) {
        if (renderer != null && position < renderer.getPageCount()) {
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * RENDER_SCALE,
                        page.getHeight() * RENDER_SCALE, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "can't render page " + position + ", showing a plain page", e);
            }
        }
        Bitmap plain = Bitmap.createBitmap(PLAIN_WIDTH, PLAIN_HEIGHT, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        return plain;
    }

    public void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "close", e);
        }
        renderer = null;
        descriptor = null;
    }
}
