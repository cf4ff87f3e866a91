/*
 * Shows a pageable, pull-to-refresh list of documents and opens one in DocumentActivity when a row
 * is tapped. A refresh resets the page to 0 and the accumulated list, and each load-more step
 * advances the page before getList asks NetworkService for it. getList first checks connectivity,
 * then on success appends the returned items, feeds the adapter and toggles the no-data view; a
 * failure or a blocked request steps the page back. Becoming visible, including the first setup in
 * onActivityCreated, reapplies the language and triggers an automatic refresh.
 */
package com.melnebex.hseq.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnebex.hseq.MasterActivity;
import com.melnebex.hseq.NetworkService;
import com.melnebex.hseq.models.Document;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.BaseHSEQFragment;
import no.melnebex.hseq.poweron.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.views.ASImageButton;

public class DocumentMainFragment extends BaseHSEQFragment {

    private ASImageButton buttonMenu;
    private Handler handler = new Handler();

    private DocumentAdapter documentAdapter;
    private TextView tv_nodata;
    private ListView mListView;
    private SmartRefreshLayout srl_refresh;
    /**
     * Accumulated rows across pages; replaced with a new list whenever page 0 is loaded.
     */
    private List<Document> entityLists = new ArrayList<>();
    /**
     * Zero-based page index passed to NetworkService with each request.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.document_main_fragment, container, false);

        buttonMenu = view.findViewById(R.id.buttonMenu);
        srl_refresh = view.findViewById(R.id.srl_refresh);
        // 设置是否可以下拉刷新
        srl_refresh.setEnableRefresh(true);
        // Load-more stays off until the first refresh turns it on.
        srl_refresh.setEnableLoadmore(false);
        srl_refresh.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        mListView = view.findViewById(R.id.lv_checks);

        tv_nodata = view.findViewById(R.id.tv_nodata);

        documentAdapter = new DocumentAdapter(this);
        mListView.setAdapter(documentAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        srl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from the first page and an empty list, and reenables
                // load-more that an earlier short page may have turned off.
                page=0;
                srl_refresh.setEnableLoadmore(true);

                entityLists = new ArrayList<>();
                getList();
            }
        });

        srl_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page advances before the request, and getList sends the current page value.
                // A failed or blocked request steps it back.
                page = page+1;
                getList();
            }
        });

        // click listeners
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MasterActivity)getActivity()).toggle();
            }
        });

        // init with refresh
        onHiddenChanged(false);
    }

    /*
         * DEBUG NETWORK CONNECTIVITY
         */
    private boolean checkNetwork() {
        // Only blocks when there is no connection and AppConfiguration.SEND_TO_DB is set;
        // otherwise the request goes ahead.
        if(!CommonUtil.isConnecting(getActivity()) && AppConfiguration.SEND_TO_DB) {
            // The OK button does nothing beyond the dialog's own dismissal.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.failToDatabase)
                    .setMessage(R.string.noInternet)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            return false;
        }
        return true;
    }


    public void getList() {

        // Both spinners are stopped because getList is shared by refresh and load-more and either
        // may be running.
        if (checkNetwork() == false) {
            // not connected!
            srl_refresh.finishRefresh(true);
            srl_refresh.finishLoadmore(true);
            // Undoes the increment made by the load-more listener so the same page is requested
            // next time.
            if (page > 0) page--;

            return;
        }

        NetworkService.getInstance().getDocumentList(new NetworkService.OnDocumentListListener() {
            @Override
            public void onSuccess(List<Document> list) {
                srl_refresh.finishRefresh(true);
                srl_refresh.finishLoadmore(true);

                // Page 0 discards earlier rows so a refresh never shows stale items.
                if(page==0){
                    entityLists = new ArrayList<>();
                }

                entityLists.addAll(list);
                documentAdapter.setData(entityLists, true);

                // A total that is not a multiple of 20 is treated as the last page: 20 + 20 + 7 =
                // 47, and 47 % 20 = 7, so load-more is turned off; a total of exactly 0, 20 or 40
                // leaves it on.
                if(entityLists != null && entityLists.size()%20!= 0){
                    srl_refresh.setEnableLoadmore(false);
                }

                if (entityLists.size() == 0) {
                    tv_nodata.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else{
                    tv_nodata.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String e) {
                srl_refresh.finishRefresh(true);
                srl_refresh.finishLoadmore(true);
                // Any error hides the list and shows the no-data view, even if earlier pages had
                // rows.
                if (page > 0) page--;
                tv_nodata.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }, getActivity(), page);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The refresh listener must already be registered, as it is in onActivityCreated, so that
        // autoRefresh reaches onRefresh and reloads from page 0.
        if (hidden == false) {
            // set/change language
            super.setLanguage();

            srl_refresh.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Sends the whole document plus its id as extras for DocumentActivity.
     */
    public void open(Document document) {
        Intent intent = new Intent(getActivity(), DocumentActivity.class);
        intent.putExtra("document", document);
        intent.putExtra("documentId", document.getId());
        getActivity().startActivity(intent);
    }

}
