/*
 * Downloads a roster PDF for the store and date range given in the launching intent, saves it in
 * the public Downloads folder and shows it in a PDF viewer, with a share button for the saved
 * file. onCreate reads the extras, wires the buttons, optionally loads a banner ad and then calls
 * showPdf(). showPdf() requests the PDF through VolleyController, and its callback decodes and
 * writes the PDF with savePdf before displaying it with showPdf(File). The file field is the
 * shared state: sharing works only after a successful save, and the permission-result handler
 * downloads again only while file is still null. Every failure path ends in showEmptyView, whose
 * refresh button starts the whole download again.
 */
package com.belvinor.pinshiftmanager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.preference.PreferenceManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class PdfActivity extends BaseActivity {

    /**
     * Identifies the storage-permission request made in savePdf, so onRequestPermissionsResult can
     * recognise its answer.
     */
    private static final int REQUEST_CODE = 0;
    Button btnBack, btnShare;

    PDFView pdfView;
    QMUIEmptyView emptyView;
    AdView adview;
    LinearLayout adview_container;

    /**
     * The last saved PDF. It stays null until a save succeeds, and both the share button and the
     * permission callback test it.
     */
    File file;

    private final double fadeFactor = 3;

    /**
     * Kept as 1 or 0, converted from boolean extras in onCreate, and passed in that form to
     * downloadRosterPdf.
     */
    int store_id, isShowBalance, isShowAvailability, isShowPending, isShowConfirmed;
    String start_date, end_date, time_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Intent intent = getIntent();
        // A missing store_id becomes -1. showPdf treats -1, or a null start or end date, as
        // invalid and shows an error instead of downloading. time_range may be null and is passed
        // on unchecked.
        store_id = intent.getIntExtra("store_id", -1);
        start_date = intent.getStringExtra("start_date");
        end_date = intent.getStringExtra("end_date");
        time_range = intent.getStringExtra("time_range");
        // Balance defaults to shown (true becomes 1), while availability, pending and confirmed
        // default to hidden (0).
        isShowBalance = intent.getBooleanExtra("showBalance", true) ? 1 : 0;
        isShowAvailability = intent.getBooleanExtra("showAvailability", false) ? 1 : 0;
        isShowPending = intent.getBooleanExtra("showPending", false) ? 1 : 0;
        isShowConfirmed = intent.getBooleanExtra("showConfirmed", false) ? 1 : 0;


        emptyView = findViewById(R.id.empty_view);
        pdfView    = findViewById(R.id.pdfview);
        btnBack    = findViewById(R.id.btn_pdf_back);
        btnShare   = findViewById(R.id.share_button);
        adview_container = findViewById(R.id.pdf_adView);

        MobileAds.initialize(this, initializationStatus -> { });
        // The "isAd" preference defaults to true. When it is false, the ad container is set to
        // GONE so it takes no layout space.
        boolean isAdOpen = PreferenceManager.getDefaultSharedPreferences(this)
                                            .getBoolean("isAd",true);
        if(isAdOpen){
            loadAd();
        }else {
            adview_container.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(v -> finish());
        btnShare.setOnClickListener(v -> {
            if(file != null) {
                // FileProvider.getUriForFile throws if no provider in the manifest has the
                // authority packageName + ".provider", so that authority string must match the
                // declared provider.
                Uri photoURI = FileProvider.getUriForFile(PdfActivity.this,
                                                          getPackageName() + ".provider",
                        file);
                PdfActivity.this.grantUriPermission(PdfActivity.this.getPackageName(),
                        photoURI,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Every activity that can handle the chooser is found, and each package is granted
                // read and write access to the URI explicitly, in addition to the read flag
                // carried on the intents.
                Intent chooserIntent = Intent.createChooser(shareIntent, "Share")
                                             .addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                List<ResolveInfo> resInfoList = PdfActivity.this.getPackageManager().
                        queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for(int i=0; i < resInfoList.size(); i++)
                    PdfActivity.this.grantUriPermission(resInfoList.get(i).activityInfo.packageName,
                            photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(chooserIntent);
            }else {
                // With no saved file (the download failed, is still running or is waiting for
                // permission), share shows an error instead.
                DialogHelper.ErrorMessageAlert(PdfActivity.this,null,
                        this.getResources().getString(R.string.no_pdf_file));
            }
        });
        showPdf();
    }

    private void showPdf(){
        // Starts with the viewer hidden and the empty view in its loading state; the network
        // callback replaces that state with either the PDF or the failure view.
        pdfView.setVisibility(View.INVISIBLE);
        emptyView.show(true);
        if(store_id == -1 || start_date == null || end_date == null){
            DialogHelper.ErrorMessageAlert(this,null,getResources().getString(R.string.system_error_try_later));
            showEmptyView();
        }else {
            showLoadingProgressBarWithDialog(this,true,
                    getResources().getString(R.string.loading));

            VolleyController.getInstance(this).downloadRosterPdf(store_id, start_date, end_date,
                    time_range, isShowBalance, isShowAvailability,isShowPending,isShowConfirmed,
                    (status, result) -> {
                        // The loading view and the progress dialog are dismissed first on every
                        // outcome, so no path leaves them showing.
                        emptyView.hide();
                        closeProgressBarWithDialog();
                        if(status == VolleyController.MyCallBack.Status.success) {
                            // The success body is JSON whose "response" field holds the PDF as
                            // Base64 text, which savePdf decodes.
                            JsonHelper json = new JsonHelper(result);
                            String encodedPdf = json.getString("response");
                            // savePdf returns null when the write fails, or below Android 10 when
                            // storage permission is still missing. That null shows the empty view,
                            // and a later grant triggers a new download.
                            file = savePdf(encodedPdf);
                            if(file != null){
                                showPdf(file);
                            }else {
                                showEmptyView();
                            }
                        }else {
                            showEmptyView();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A download runs again only for this activity's request, a granted first result and no
        // file saved yet. From Android 10 savePdf writes without waiting for the answer, so a
        // grant arriving after a successful save does not download a second time.
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && file == null) {
            showPdf();
        }
    }

    private void showEmptyView(){
        // The refresh action calls showPdf(), which repeats the input checks and the whole
        // download rather than reusing any earlier data.
        emptyView.show(false, getString(R.string.fail_to_show_pdf),
                null, getString(R.string.refresh),
                v -> showPdf());
        pdfView.setVisibility(View.INVISIBLE);
    }
    /**
     * Overload that only displays. A null file leaves the viewer visible but empty.
     */
    private void showPdf(File f){
        emptyView.hide();
        pdfView.setVisibility(View.VISIBLE);
        if(f != null) {
            pdfView.fromFile(f).load();
        }
    }
    /**
     * Works out the banner width in dp: the real screen width in pixels, minus the
     * ad_horizontal_padding dimension, divided by density. Example: (1080 px − 32 px) / 2.625 =
     * 399.2, truncated to 399 dp.
     */
    private AdSize getAdSize(View view) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // getDimension returns pixels, so the padding is subtracted before the conversion to dp.
        float adWidthPixels = (float)widthPixels - getResources().
                getDimension(R.dimen.ad_horizontal_padding);
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // The container is cleared and any earlier AdView destroyed first, so at most one banner
        // exists. The new one is kept in adview so onDestroy can release it.
        adview_container.removeAllViews();
        if (adview != null) {
            adview.destroy();
        }
        AdView newAdView = new AdView(this);
        AdSize adSize = getAdSize(this.adview_container);
        newAdView.setAdSize(adSize);
        newAdView.setAdUnitId(getString(R.string.ad_id));
        adview_container.addView(newAdView);
        adview = newAdView;
        newAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down, and clears the field so it is not
        // destroyed twice.
        if (adview != null) {
            adview.destroy();
            adview = null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the Base64 text and writes it to the public Downloads folder. Returns the file, or
     * null after showing an error. Below Android 10 the write needs the storage permission: until
     * it is granted, null is returned and the download runs again once the user allows it.
     */
    private File savePdf(String encodedPdf){
        if (PermissionChecker.checkCallingOrSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
            // From Android 10 the permission is still requested, but the write goes ahead without
            // waiting for the answer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return null;
            }
        }
        showLoadingProgressBarWithDialog(this,true,getResources().getString(R.string.loading));
        LocalDateTime time = LocalDateTime.now();
        // The name is a timestamp to the second followed by "_roster.pdf", so saves made in
        // different seconds get different files.
        String timeStr = time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String filename = timeStr + "_roster.pdf";
        File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), filename);
        byte[] pdfAsBytes = Base64.decode(encodedPdf,Base64.DEFAULT);
        try {
            // Opened with append set to false, so an existing file of the same name is replaced.
            // On IOException the progress dialog is closed, an error is shown and the method falls
            // through to return null.
            FileOutputStream os = new FileOutputStream(file, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();
            closeProgressBarWithDialog();
            return file;
        } catch (IOException e) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this,null,
                    getResources().getString(R.string.fail_to_save_pdf));
            e.printStackTrace();
        }
        return null;
    }

}
