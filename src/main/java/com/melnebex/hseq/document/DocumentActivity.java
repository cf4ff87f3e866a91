/*
 * Shows one document, either passed whole in the "document" extra or fetched through
 * NetworkService by "documentId" behind a progress dialog. updateUI fills the title, date, type
 * icon and change log, then picks one of three renderings: a Link loads its URL in the main
 * WebView, an Upload downloads its first enclosure with FileDownloader, and any other type renders
 * its HTML content. For an Upload, the download listener shows a .pdf in PDFView and shows an open
 * button for other files. The buttons hand the local file to another app. Each button needs url,
 * set in updateUI, and path, set in createDownloadTask. A ViewHolder stored as the task's tag
 * carries progress callbacks to the shared progress bar, and onDestroy pauses the task.
 */
package com.melnebex.hseq.document;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.melnebex.hseq.NetworkService;
import com.melnebex.hseq.models.Document;
import com.melnebex.hseq.models.Enclosure;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.FileUtils;
import no.melnebex.utils.StringUtils;
import no.melnebex.utils.Utils;

public class DocumentActivity extends BaseHSEQActivity  implements OnLoadCompleteListener{
    private TextView tv_subtitle;
    private TextView tv_title;
    private IconTextView iv_status;
    private LinearLayout ll_changes;
    private WebView webView;
    private Document document;
    private String documentId;
    private FrameLayout fl_file;
    private IconButton ib_view;
    private IconButton ib_view_pdf;
    private PDFView pdfView;
    /**
     * Remote address of the downloaded enclosure; the buttons use it both as the "is there a file"
     * check and to read the extension.
     */
    private String url;
    /**
     * Local file target set in createDownloadTask; both buttons and the completed callback read
     * it.
     */
    private String path;
    /**
     * Kept so that onDestroy can pause an unfinished download.
     */
    private BaseDownloadTask task;
    private ProgressBar progressBar;
    /**
     * Connects download callbacks to views; static, and it reaches the activity only through a
     * weak reference, so the holder itself does not keep the activity alive.
     */
    private static class ViewHolder {
        private ProgressBar pb;
        private int position;
        private TextView detailTv;
        private TextView speedTv;
        private TextView filenameTv;
        private WeakReference<DocumentActivity> weakReferenceContext;

        public ViewHolder(WeakReference<DocumentActivity> weakReferenceContext,
                          ProgressBar pb, TextView detailTv,
                          TextView speedTv, int position) {
            this.weakReferenceContext = weakReferenceContext;
            this.pb = pb;
            this.detailTv = detailTv;
            this.position = position;
            this.speedTv = speedTv;
        }

        public void setFilenameTv(TextView filenameTv) {
            this.filenameTv = filenameTv;
        }

        /**
         * A total of -1 means the size is not known, so the bar spins instead of filling; with 512
         * of 2048 bytes the bar is set to max 2048 and progress 512, a quarter full.
         */
        public void updateProgress(int soFarBytes, int totalBytes, int speed) {
            if (totalBytes == -1) {
                pb.setIndeterminate(true);
            } else {
                pb.setMax(totalBytes);
                pb.setProgress(soFarBytes);
            }
            updateSpeed(speed);
            // This activity builds its holder with a null detail view, so this text is skipped
            // here.
            if (detailTv != null)
            detailTv.setText(String.format("sofar: %d total: %d", soFarBytes, totalBytes));
        }

        public void updatePending(BaseDownloadTask task) {
            // filenameTv is only set through setFilenameTv, which this activity never calls, so
            // the name is not shown here.
            if (filenameTv != null)
            filenameTv.setText(task.getFilename());
        }

        public void updatePaused(int speed) {
            updateSpeed(speed);
            pb.setIndeterminate(false);
        }

        public void updateConnected(String etag, String cfilename) {
            if (filenameTv != null)
            filenameTv.setText(cfilename);
        }

        public void updateWarn() {
            pb.setIndeterminate(false);
        }

        public void updateError(Throwable e, int speed) {
            updateSpeed(speed);
            pb.setIndeterminate(false);
            e.printStackTrace();
        }

        /**
         * Uses the int-sized small-file counters, the same scale the progress callbacks report.
         */
        public void updateCompleted(BaseDownloadTask task) {
            if (detailTv != null)
            detailTv.setText(String.format("sofar: %d total: %d",
                    task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes()));
            updateSpeed(task.getSpeed());
            pb.setIndeterminate(false);
            pb.setMax(task.getSmallFileTotalBytes());
            pb.setProgress(task.getSmallFileSoFarBytes());
        }

        private void updateSpeed(int speed) {
        }

        private void toast(final String msg) {
            if (weakReferenceContext != null && weakReferenceContext.get() != null) {
                Snackbar.make(weakReferenceContext.get().pdfView, msg, Snackbar.LENGTH_LONG).show();
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        findViewById(R.id.buttonBack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // A passed document takes precedence; documentId is used only when no document came with
        // the intent, as the branch at the end of onCreate shows.
        if (getIntent().getExtras().get("document") != null) {
            document = (Document) getIntent().getExtras().get("document");
        }
        if (getIntent().getExtras().get("documentId") != null) {
            documentId= (String) getIntent().getExtras().get("documentId");
        }
        iv_status = findViewById(R.id.itv_status);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        ll_changes = findViewById(R.id.ll_changes);
        fl_file = findViewById(R.id.fl_file);
        ib_view = findViewById(R.id.ib_view);
        ib_view_pdf = findViewById(R.id.ib_view_pdf);
        // Iconify markup in braces is drawn as an icon by IconButton after the localized "Open"
        // text.
        ib_view.setText(getResources().getString(R.string.Open)+" {fa-external-link-square}");
        ib_view_pdf.setText(getResources().getString(R.string.Open)+" {fa-external-link-square}");
        ib_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url stays empty until an Upload enclosure has started downloading, so before
                // that the button does nothing.
                if(StringUtils.isEmpty(url)){
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Hands over the downloaded local file, not the remote url.
                    File file = new File(path);
                    Uri fileUri = FileUtils.getUriForFile(DocumentActivity.this, file);
                    // From API 24 the receiving app needs an explicit read grant for the Uri.
                    if(Build.VERSION.SDK_INT >= 24)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type is picked from the lowercased url extension, so "Report.XLSX"
                    // gets application/vnd.ms-excel; an unmatched extension sets no data at all.
                    if(url.toLowerCase().endsWith(".xlsx") || url.toLowerCase().endsWith(".xls")){
                        intent.setDataAndType(fileUri, "application/vnd.ms-excel");
                    }else if(url.toLowerCase().endsWith(".docx") || url.toLowerCase().endsWith(".doc")){
                        intent.setDataAndType(fileUri, "application/msword");
                    }else if(url.toLowerCase().endsWith(".pptx") || url.toLowerCase().endsWith(".ppt")){
                        intent.setDataAndType(fileUri, "application/mspowerpoint");
                    }else if(url.toLowerCase().endsWith(".pdf")){
                        intent.setDataAndType(fileUri, "application/pdf");
                    }

                    // Any exception, such as ActivityNotFoundException when no installed app
                    // handles the type, is caught and only logged.
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same flow as the general open button, but only a .pdf url gets a data Uri and type.
        ib_view_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isEmpty(url)){
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    File file = new File(path);
                    Uri fileUri = FileUtils.getUriForFile(DocumentActivity.this, file);
                    if(Build.VERSION.SDK_INT >= 24)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if(url.toLowerCase().endsWith(".pdf")){
                        intent.setDataAndType(fileUri, "application/pdf");
                    }

                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pdfView = findViewById(R.id.pdfView);
        wv_changes = findViewById(R.id.wv_changes);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Below 100 the bar is shown; at 100 it is first set INVISIBLE and then GONE, so
                // it ends up GONE and frees its layout space.
                if (newProgress != 100 ) {
                    progressBar.setVisibility(View.VISIBLE);
                } else  {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // These three overrides only defer to WebChromeClient's default JavaScript dialog
            // handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        if(document!= null){
            updateUI();
        }else{
            // The dialog is dismissed on success and on error alike; an empty or null result
            // leaves the screen unfilled, and only the first document is used.
            final AlertDialog mProgressDialog = CommonUtil.loadProgressDialog(this, "");
            mProgressDialog.show();
            NetworkService.getInstance().getDocument(new NetworkService.OnDocumentListListener() {

                @Override
                public void onSuccess(List<Document> result) {
                    if(result!= null && result.size()> 0){
                        document = result.get(0);
                        updateUI();
                    }
                    mProgressDialog.dismiss();
                }

                @Override
                public void onError(String result) {
                    mProgressDialog.dismiss();
                }
            }, this, documentId);
        }

    }
    /**
     * Maps the server's exact, case-sensitive category keys to localized strings; "HSE" gives
     * doc_HSE, and an empty or unknown key gives "".
     */
    private String getCategory(String category) {
        if(StringUtils.isEmpty(category))
            return "";
        if (category.equals("Quality"))
            return getResources().getString(R.string.doc_Quality);
        if (category.equals("HSE"))
            return getResources().getString(R.string.doc_HSE);
        return "";
    }
    /**
     * Same exact-match mapping for document types; "Procedure" gives doc_Procedure, and anything
     * not listed gives "".
     */
    private String getType(String doctype) {
        if(StringUtils.isEmpty(doctype))
            return "";
        if (doctype.equals("Procedure"))
            return getResources().getString(R.string.doc_Procedure);
        if (doctype.equals("Instruction"))
            return getResources().getString(R.string.doc_Instruction);
        if (doctype.equals("Manual"))
            return getResources().getString(R.string.doc_Manual);
        if (doctype.equals("Template"))
            return getResources().getString(R.string.doc_Template);
        if (doctype.equals("Datasheet"))
            return getResources().getString(R.string.doc_Datasheet);
        if (doctype.equals("Other"))
            return getResources().getString(R.string.doc_Other);
        return "";
    }
    private void updateUI(){
        // Builds "Title(Category - Type)"; a document titled "Fire drill" with unknown category
        // and type becomes "Fire drill( - )".
        StringBuffer sb = new StringBuffer();
        sb.append(document.getTitle() != null ? document.getTitle() : "");
        sb.append("(");
        sb.append(getCategory(document.getCategory()));
        sb.append(" - ");
        sb.append(getType(document.getDocument_type()));
        sb.append(")");
        tv_title.setText(sb.toString());

        if(!StringUtils.isEmpty(document.getUpdate_date())){
            SimpleDateFormat sdf = new SimpleDateFormat( AppConfiguration.USA_DATEFORMAT ? "MM/dd/yyyy HH:mm" : "dd.MM.yyyy HH:mm" );
            try{
                // update_date holds seconds, while Date expects milliseconds: "1500000000" becomes
                // 1500000000000 ms. A non-numeric value is logged and the subtitle is left
                // unchanged.
                tv_subtitle.setText(sdf.format(new Date(Long.parseLong(document.getUpdate_date()) * 1000L)));
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }
        String iconText = "{fa-file-text-o}";
        // getType() must be non-null here, since equals is called on it outside any try; types
        // other than Link and Upload keep the text icon.
        if(document.getType().equals("Link")){
            iconText = "{fa-chain}";
        }else if(document.getType().equals("Upload")){
            iconText = "{fa-file-pdf-o}";
        }
        iv_status.setText(iconText);
        if(!StringUtils.isEmpty(document.getLast_changes())){
            ll_changes.setVisibility(View.VISIBLE);
            try {
                wv_changes.getSettings().setJavaScriptEnabled(true);
                wv_changes.getSettings().setBlockNetworkImage(false);
                wv_changes.getSettings().setDefaultTextEncodingName("utf-8");
                // The change log is HTML loaded as data in UTF-8 into its own WebView, which is
                // separate from the main content view.
                wv_changes.loadData(document.getLast_changes(), "text/html; charset=utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            ll_changes.setVisibility(View.GONE);
        }

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            // Link shows the remote page, Upload shows the file frame and starts a download, and
            // any other type renders getContent() as HTML.
            if(document.getType().equals("Link")){
                webView.setWebViewClient(new MyWebViewClient(document.getDocument_url()));
                webView.loadUrl(document.getDocument_url());
                fl_file.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }else if(document.getType().equals("Upload")){
                fl_file.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Only the first enclosure is downloaded; with none, url stays unset and both
                // buttons do nothing.
                if(document.getEnclosures() != null && document.getEnclosures().size()>0){
                    Enclosure enclosure = document.getEnclosures().get(0);
                    url = enclosure.getPicpath();
                    String fileName = enclosure.getFilename();
                    // An IllegalArgumentException from requireInsideDir ends up in the catch
                    // below, so no task starts and task stays null.
                    task = createDownloadTask(url, fileName);
                    task.start();
                }
            }else{
                fl_file.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadData(document.getContent(), "text/html; charset=utf-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // the task's listener holds this activity until the download is over
        if (task != null) {
            task.pause();
        }
    }
    @Override
    public void loadComplete(int nbPages) {
        progressBar.setVisibility(View.GONE);
    }

    private BaseDownloadTask createDownloadTask(String url,  String fileName) {
        // Ensures this base folder exists, while the file itself is saved under FileDownloader's
        // default root.
        File targetFileDir = new File(Utils.TARGET_BASE_PATH);
        if (!targetFileDir.exists()) {
            targetFileDir.mkdirs();
        }

        // For enclosure "manual.pdf" the target is <default root>/pdf/manual.pdf; the check runs
        // before path is assigned, so a rejected name never becomes path.
        String pdfDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "pdf";
        String targetPath = pdfDir + File.separator + fileName;
        requireInsideDir(pdfDir, targetPath);
        path = targetPath;
        // initial the holder with no data.
        ViewHolder holder = new ViewHolder(new WeakReference<DocumentActivity>(DocumentActivity.this),
                progressBar, null, null, 1);

        // setPath with false treats path as a file rather than a folder; progress fires at most
        // 300 times, and speed is recalculated no more than every 400 ms.
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(holder)// read back from the task in each callback
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updatePending(task);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updateError(e, task.getSpeed());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
                                             int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updateConnected(etag, task.getFilename());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updatePaused(task.getSpeed());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updateCompleted(task);
                        // Chooses the viewer by the local path's extension, compared
                        // case-sensitively, unlike the buttons' lowercased check of url.
                        if(path.endsWith(".pdf")){
                            pdfView.setVisibility(View.VISIBLE);
                            pdfView.fromFile(new File(path))
                                    .enableAnnotationRendering(true)
                                    .onLoad(DocumentActivity.this)
                                    .load();
                            // For a PDF, the file-open button is swapped for the PDF-only one.
                            ib_view.setVisibility(View.GONE);
                            ib_view_pdf.setVisibility(View.VISIBLE);
                        }else{
                            pdfView.setVisibility(View.GONE);
                            ib_view.setVisibility(View.VISIBLE);
                            ib_view_pdf.setVisibility(View.GONE);
                        }


                        // Hides the bar whether or not a PDF is rendered; for PDFs loadComplete
                        // hides it again after loading.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        ViewHolder holder = (ViewHolder) task.getTag();
                        holder.updateWarn();
                    }
                });
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as ".../pdf2/x" from matching ".../pdf"; "../x.pdf" resolves outside and is rejected.
     * An IOException while resolving is rethrown as IllegalArgumentException, so callers see one
     * exception type.
     */
    private static void requireInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (!new File(filePath).getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("File name leaves download folder: " + filePath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Change-log WebView, assigned in onCreate and filled by updateUI only when the document has
     * last changes.
     */
    private WebView wv_changes;

    /**
     * Used only for Link documents; once a page finishes loading it puts the link into the page's
     * location hash.
     */
    class MyWebViewClient extends WebViewClient {
        private String link;
        public MyWebViewClient(String link){
            this.link = link;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // A null or empty link leaves the page as loaded.
            if(!"".equals(link) && link != null) {
                // escape so the link stays inside the JavaScript string literal; evaluateJavascript
                // runs it as written, where a javascript: URL would be percent-decoded first
                String escaped = link.replace("\\", "\\\\").replace("'", "\\'");
                // A link of a'b is written as a\'b, which keeps the statement valid as
                // location.hash = '#a\'b'.
                view.evaluateJavascript("location.hash = '#" + escaped + "';", null);
            }
        }
    }
}
