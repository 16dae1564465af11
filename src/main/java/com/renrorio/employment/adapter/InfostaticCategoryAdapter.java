package com.renrorio.employment.adapter;

import android.content.Context;

import com.renrorio.employment.beans.ClassBeans;

import java.util.List;

/**
 * The information category grid under the name InformationActivity uses.
 */
public class InfostaticCategoryAdapter extends InfoStaticClassAdapter {
	/**
	 * Adds no behaviour; rendering and highlighting come from InfoStaticClassAdapter.
	 */
	public InfostaticCategoryAdapter(Context context, List<ClassBeans> list) {
		super(context, list);
	}
}
