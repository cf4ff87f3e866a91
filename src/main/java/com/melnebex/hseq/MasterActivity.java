/*
 * Hosts the sidebar's modules in one content area. The sidebar adapter comes from DataManager,
 * which must be filled before this activity is created. Each tap shows that module's fragment and
 * hides the sidebar. Fragments are tagged with their class name, so a module opened again is shown
 * rather than rebuilt. At start it also opens DocumentActivity when its intent carries a document
 * id of type document.
 */
package com.melnebex.hseq;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melnebex.hseq.document.DocumentActivity;
import com.melnebex.hseq.models.DataManager;
import com.melnebex.hseq.models.Sidebar;
import com.melnebex.hseq.models.SidebarModule;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.poweron.R;

/**
 * The main screen: the sidebar's modules, each shown as a fragment, the first one at start.
 */
public class MasterActivity extends BaseHSEQActivity {
    private ListView lv_sidebar;
    /**
     * The fragment now shown, hidden in the next showModule call.
     */
    private Fragment current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        final Sidebar sidebar = DataManager.getInstance().getSidebar();
        lv_sidebar = findViewById(R.id.lv_sidebar);
        lv_sidebar.setAdapter(sidebar);
        lv_sidebar.setOnItemClickListener((parent, view, position, id) -> {
            showModule(sidebar.getData(position));
            toggle();
        });
        // The sidebar must hold at least one module here, or getData(0) fails.
        showModule(sidebar.getData(0));

        // a notification's document, forwarded by the splash screen
        String id = getIntent().getStringExtra("id");
        if (id != null && "document".equals(getIntent().getStringExtra("type"))) {
            startActivity(new Intent(this, DocumentActivity.class).putExtra("documentId", id));
        }
    }

    public void toggle() {
        lv_sidebar.setVisibility(lv_sidebar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void showModule(SidebarModule module) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // The lookup by class name makes a second tap on a module, even the current one, re-show
        // the same instance instead of adding another.
        Fragment fragment = getFragmentManager().findFragmentByTag(module.getFragment());
        if (fragment == null) {
            fragment = Fragment.instantiate(this, module.getFragment());
            transaction.add(R.id.fl_content, fragment, module.getFragment());
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        current = fragment;
    }
}
