/*
 * Shows the download list: onCreate inflates the layout, gives the RecyclerView a vertical linear
 * layout and a DownloadAdapter tied to this activity, then calls updateData so the adapter loads
 * its rows.
 */
package com.privinix.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.privinix.myapplication.adapter.DownloadAdapter;

/**
 * 下载管理
 */
public class DownloadAllActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);
        setTitle("下载管理");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DownloadAdapter adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.updateData();
    }
}
