/*
 * ListView with only the XML-inflation constructor and no added behaviour.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FMListView extends ListView {

	public FMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
}
