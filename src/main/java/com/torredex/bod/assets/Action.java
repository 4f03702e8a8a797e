/*
 * One step of an asset migration; each subclass does its work in apply, which may throw any
 * exception.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.torredex.bod.calendar.MigrationListener;

abstract public class Action {

  abstract public void apply(AssetManager assetManager, BandRepository bandRepository, Context context, MigrationListener listener) throws Exception;
}
