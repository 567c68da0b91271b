/*
 * Shows the list of Quran chapters and opens the reader for the one tapped. onCreate starts a
 * background thread that loads the chapters from BookmarkStore and posts them to SuraHandler,
 * which replaces the list and attaches the adapter, so the ListView stays empty until then. The
 * host activity is kept in the inherited activity field from onAttach to onDetach, and is used for
 * inflating rows, reading resources and starting ReadActivity.
 */
package com.dranonor.muslim.quran;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonor.muslim.BaseFragment;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.MediaTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Quran Sura Lists
 */
public class SuraFragment extends BaseFragment implements AdapterView.OnItemClickListener {

   /**
    * Created in onCreateView; the adapter is set on it only in SuraHandler, once data is loaded.
    */
   private ListView listView;/**
    * 存放目录
    */
   private ArrayList<QuranEdition> suras;

   private SuraAdapter adapter;

   /**
    * Holds the fragment weakly, so a load finishing after the fragment is gone is dropped.
    */
   private SuraHandler handler = new SuraHandler(this);

   @Override
   public void onAttach(Activity hostActivity) {
       super.onAttach(hostActivity);
       // The host must be a QuranActivity or this cast throws ClassCastException.
       activity = (QuranActivity) hostActivity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Starts empty so the adapter reports zero rows before the load arrives.
       suras = new ArrayList<QuranEdition>();
       adapter = new SuraAdapter();
       //在后台线程读取数据库
       new Thread(new Runnable() {
           @Override
           public void run() {
               // Runs off the main thread; message code 0 is the only one SuraHandler handles, and
               // it carries the list in obj.
               ArrayList<QuranEdition> editions = BookmarkStore.getInstance().getSuras();
               Message message = handler.obtainMessage();
               message.what = 0;
               message.obj = editions;
               handler.sendMessage(message);
           }
       }).start();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       RelativeLayout linear = (RelativeLayout) inflater.inflate(R.layout.sura_list, null);
       listView = (ListView) linear.findViewById(R.id.title_list_view);
       listView.setOnItemClickListener(this);
       return linear;
   }

   @Override
   public void onResume() {
       super.onResume();
       adapter.notifyDataSetChanged();
   }

   @Override
   public void onDestroyView() {
       super.onDestroyView();
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
   }

   @Override
   public void onDetach() {
       super.onDetach();
       activity = null;
   }


   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
       QuranEdition sura = adapter.getSura(i);
       if (sura != null) {
           Intent intent = new Intent();
           intent.putExtra("suraId", sura.getEditionNumber());
           intent.putExtra("suraName", sura.getDescription());
           MediaTrack currentTrack = MediaPlayerManager.getInstance(activity.getApplicationContext()).getCurrentTrack();
           // With a current track, the reader opens at its verse when it belongs to this chapter
           // and at 0 otherwise; with no track neither ayaId nor scollPosition is added.
           if (currentTrack != null) {
               if (currentTrack.getSurahNumber() == sura.getEditionNumber()) {
                   intent.putExtra("ayaId", currentTrack.getAyahNumber());
                   intent.putExtra("scollPosition", currentTrack.getAyahNumber());
               } else {
                   intent.putExtra("ayaId", 0);
                   intent.putExtra("scollPosition", 0);
               }
           }
           intent.setClass(activity, ReadActivity.class);
           activity.startActivity(intent);
       }
   }
   
   /**
    * Reads the suras field on each call, so replacing the list in SuraHandler changes what it
    * shows after notifyDataSetChanged.
    */
   private final class SuraAdapter extends BaseAdapter {
       @Override
       public Object getItem(int i) {
           return getSura(i);
       }

       @Override
       public int getCount() {
           return suras.size();
       }

       public QuranEdition getSura(int i) {
           return suras.get(i);
       }

       @Override
       public long getItemId(int i) {
           QuranEdition edition = suras.get(i);
           // Uses the edition number as the row id, or -1 for a null entry.
           return edition != null ? edition.getEditionNumber() : -1;
       }

       @Override
       public View getView(int i, View convertView, ViewGroup viewGroup) {
           View view = convertView;
           if (view == null) {
               view = activity.getLayoutInflater().inflate(R.layout.sura_row, viewGroup, false);
           }
           QuranEdition sura = suras.get(i);
           TextView suraNum = (TextView) view.findViewById(R.id.sura_number);
           // The number shown is the position plus one, not the edition number.
           suraNum.setText((i + 1) + ".");
           TextView suraSimpleName = (TextView) view.findViewById(R.id.sura_name_simple);
           suraSimpleName.setText(sura.getDescription());
           TextView suraName = (TextView) view.findViewById(R.id.sura_name_arabic);
           suraName.setTypeface(FontManager.getTypeface());
           suraName.setText(FontManager.processText(sura.getDisplayName(), false));
           TextView suraTranslation = (TextView) view.findViewById(R.id.sura_name_translation);
           String[] indonesianName = activity.getResources().getStringArray(R.array.indonesian_name);
           // indonesian_name is indexed by edition number minus one, so edition numbers must run
           // from 1 to the array length.
           String translation = indonesianName[sura.getEditionNumber() - 1];
           if (translation != null) {
               // Appends the verse count, for example Name (7).
               translation += " (" + sura.getAyahCount() + ")";
               suraTranslation.setText(translation);
           }
           return view;
       }
   }
   private static final class SuraHandler extends Handler {
       private WeakReference<Fragment> fragmentRef = null;

       public SuraHandler(Fragment fragment) {
           fragmentRef = new WeakReference<Fragment>(fragment);
       }

       @Override
       public void handleMessage(Message message) {
           super.handleMessage(message);
           final SuraFragment fragment = (SuraFragment) fragmentRef.get();
           if (fragment != null) {
               switch (message.what) {
                   case 0: {
                       // A null result is replaced by an empty list so getCount never sees null.
                       fragment.suras = (ArrayList<QuranEdition>) message.obj;
                       if (fragment.suras == null) {
                           fragment.suras = new ArrayList<QuranEdition>();
                       }
                       // The adapter is attached only here, after the data has arrived.
                       fragment.listView.setAdapter(fragment.adapter);
                       fragment.adapter.notifyDataSetChanged();
                       break;
                   }
                   default:
                       break;
               }
           }

       }
   }
}
