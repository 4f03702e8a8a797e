/*
 * Callback interface whose single method is handed a migrated band memento.
 */
package com.torredex.bod.calendar;

import com.torredex.bod.assets.BandMemento;

public interface MigrationListener {
    void    bandMigrated(BandMemento bandMemento);
}
