/*
 * Shows a list backed by an ArrayList of Counter objects that is rebuilt empty on every resume.
 * onResume creates the list and adapter, then a background thread posts message 1. JuzHandler
 * handles that message on the Looper of the thread that built the fragment, and there it attaches
 * the adapter to the ListView and refreshes it. The handler reaches the fragment through a weak
 * reference, so it does nothing once the fragment is collected.
 */
package com.dranonor.muslim.quran;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dranonor.muslim.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JuzFragment extends Fragment {
    private QuranActivity quranActivity;
    private ListView listView;
    private ArrayList<Counter> juzs;
    private JuzAdapter adapter;
    private JuzHandler handler = new JuzHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.quranActivity = (QuranActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_list, null);
        this.listView = (ListView) layout.findViewById(R.id.list_view);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and adapter are set before the thread starts, so the handler always finds them.
        this.juzs = new ArrayList<>();
        this.adapter = new JuzAdapter();
        new Thread(new Runnable() {
            public final void run() {
                JuzFragment.this.handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private final class JuzAdapter extends BaseAdapter {
        private JuzAdapter() {
        }

        public final Object getItem(int position) {
            return JuzFragment.this.juzs.get(position);
        }

        public final int getCount() {
            return JuzFragment.this.juzs.size();
        }

        public final long getItemId(int position) {
            Counter juz = JuzFragment.this.juzs.get(position);
            // Each row's id is the Counter's count, or -1 for a null entry.
            return juz != null ? (long) juz.getCount() : -1;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }

    private static final class JuzHandler extends Handler {
        private WeakReference<Fragment> fragmentRef = null;

        public JuzHandler(Fragment f) {
            this.fragmentRef = new WeakReference<Fragment>(f);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            JuzFragment f = (JuzFragment)this.fragmentRef.get();
            if (f != null) {
                switch (msg.what) {
                    case 1:
                        f.listView.setAdapter(f.adapter);
                        f.adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
