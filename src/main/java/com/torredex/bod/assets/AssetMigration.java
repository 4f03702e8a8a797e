/*
 * A named migration holding an ordered list of actions. apply runs them in list order with the
 * same arguments, and the first action that throws stops the rest and passes its exception to the
 * caller.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.torredex.bod.calendar.MigrationListener;

import java.util.List;

public class AssetMigration {
  private String name;
  private List<Action> actions;

  public AssetMigration(String name, List<Action> actions) {
    this.name = name;
    this.actions = actions;
  }

  public String name() {
    return name;
  }

  public List<Action> actions() {
    return actions;
  }

  public void apply(AssetManager assetManager, BandRepository bandRepository, Context context, MigrationListener migrationListener) throws Exception {
    for(Action action : actions()) {
      action.apply(assetManager, bandRepository, context, migrationListener);
    }
  }
}
