/*
 * Shows one ticket image, loaded from a URL passed in the launch intent, and lets the user zoom it
 * and save it as a JPEG. Once the image loader finishes, an ImageAttacher adds pinch zoom between
 * half and double size, with listeners that do nothing. The save menu item takes the view's
 * drawing-cache bitmap and writes it under an Ingressos folder on external storage with a
 * time-based name. It then asks the media scanner to index the file; any other menu item acts as
 * back.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.DialogHelpers;

import com.imagezoom.ImageAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class IngressoMeuIngressoActivity extends BaseActivity {
    /**
     * Key for the image URL extra. Callers must use this constant, whose value is built from
     * OpenNewsActivity's class name rather than this class's.
     */
    public final static String EXTRA_INGRESSO_IMAGEM_URL = OpenNewsActivity.class.getName()+"#url_imagem";
    private String urlIngresso;
    private ImageView ingressoImagem;
    /**
     * Kept as a field so the anonymous scanner client can reach the connection from its callbacks;
     * each save replaces it.
     */
    private MediaScannerConnection msConn;
    File imageFileFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresso_meu_ingresso);
        AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_INGRESSO);

        ingressoImagem = (ImageView) findViewById(R.id.activity_ingresso_imagem_meu_ingresso);

        Bundle extras = getIntent().getExtras();
        // Requires a launch intent with extras; without them getExtras returns null and this line
        // throws.
        urlIngresso = extras.getString(EXTRA_INGRESSO_IMAGEM_URL);

        ImageLoader.getInstance().displayImage(
                urlIngresso,
                ingressoImagem,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Zoom is attached only after the bitmap arrives, so the attacher works on
                        // the loaded image.
                        ImageAttacher mAttacher = new ImageAttacher(ingressoImagem);
                        // Assigned through the class name, so these are static and apply to every
                        // attacher in the process.
                        ImageAttacher.MAX_ZOOM = 2.0f; // Double the current Size
                        ImageAttacher.MIN_ZOOM = 0.5f; // Half the current Size
                        MatrixChangeListener mMaListener = new MatrixChangeListener();
                        mAttacher.setOnMatrixChangeListener(mMaListener);
                        PhotoTapListener mPhotoTap = new PhotoTapListener();
                        mAttacher.setOnPhotoTapListener(mPhotoTap);
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ingresso_meu_ingresso, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if(id == R.id.action_ingresso_gravar){
            // Enabling the cache lets getDrawingCache return the view as currently drawn rather
            // than the downloaded bitmap.
            ingressoImagem.setDrawingCacheEnabled(true);
            Bitmap bitmap=ingressoImagem.getDrawingCache();
            savePhoto(bitmap);
        }
        else{
            onBackPressed();
        }

        return true;
    }

    public void savePhoto(Bitmap bmp){
        imageFileFolder = new File(Environment.getExternalStorageDirectory(), "Ingressos");
        // mkdir returns false when the folder already exists, and that result is ignored; a write
        // that later fails lands in the catch.
        imageFileFolder.mkdir();

        Calendar c = Calendar.getInstance();
        // Fields are joined unpadded with no separators, and Calendar.MONTH is zero-based: month
        // 0, day 7, hour 9, minute 5 and second 3 give "07" + year + "953".
        String date = fromInt(c.get(Calendar.MONTH))
                + fromInt(c.get(Calendar.DAY_OF_MONTH))
                + fromInt(c.get(Calendar.YEAR))
                + fromInt(c.get(Calendar.HOUR_OF_DAY))
                + fromInt(c.get(Calendar.MINUTE))
                + fromInt(c.get(Calendar.SECOND));

        File imageFileName = new File(imageFileFolder, date + ".jpg");
        FileOutputStream out;

        try {
            out = new FileOutputStream(imageFileName);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Scanning lets media apps see the new file.
            scanPhoto(imageFileName.toString());

            DialogHelpers.showGenericDialog(this, getString(R.string.ingresso_salvo));
            AnalyticsHelper.sendTracker(this, AnalyticsHelper.INGRESSO_SALVAR);
        } catch (Exception e) {
            // Any I/O or encoding error is only printed; no dialog or tracker event is sent.
            e.printStackTrace();
        }
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    public void scanPhoto(final String imageFileName) {
        // connect() is asynchronous: the scan starts in onMediaScannerConnected and the connection
        // closes in onScanCompleted. msConn is assigned before connect so those callbacks find it.
        msConn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj  in Photo Utility","connection established");
            }
            public void onScanCompleted(String path, Uri uri) {
                Log.i("msClient obj in Photo Utility","scan completed");
                msConn.disconnect();
            }
        });
        msConn.connect();
    }

    /**
     * No-op listener attached to the zoomer.
     */
    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect){
        }
    }

    /**
     * No-op tap listener attached to the zoomer.
     */
    private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y){
        }
    }
}
