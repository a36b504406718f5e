// Stand-in for the LK map engine/renderer, which can't run here: the engine's offline tile database is native. This OfflineManager keeps the merged regions in memory: merging an existing file adds a region, list/reset/delete work on that list, and every callback comes at once on the calling thread.
package com.lk.mapsdk.map.platform.offline;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineManager {

  public interface MergeOfflineRegionsCallback {
    void onMerge(OfflineRegion[] offlineRegions);

    void onError(String error);
  }

  public interface ListOfflineRegionsCallback {
    void onList(OfflineRegion[] offlineRegions);

    void onError(String error);
  }

  public interface FileSourceCallback {
    void onSuccess();

    void onError(@NonNull String error);
  }

  public static OfflineManager instance;

  public final Context context;
  public final List<OfflineRegion> regions = new ArrayList<>();
  public long tileCountLimit;
  public long nextId = 1;

  public OfflineManager(Context context) {
    this.context = context;
  }

  public static synchronized OfflineManager getInstance(Context context) {
    if (instance == null) {
      instance = new OfflineManager(context.getApplicationContext());
    }
    return instance;
  }

  public void setOfflineMapboxTileCountLimit(long limit) {
    tileCountLimit = limit;
  }

  /**
   * Gives all regions after the merge, or an error if the file is missing.
   */
  public void mergeOfflineRegions(String path, MergeOfflineRegionsCallback callback) {
    if (path == null || !new File(path).isFile()) {
      callback.onError("offline database file not found: " + path);
      return;
    }
    regions.add(new OfflineRegion(nextId++, path));
    callback.onMerge(regions.toArray(new OfflineRegion[0]));
  }

  public void listOfflineRegions(ListOfflineRegionsCallback callback) {
    callback.onList(regions.toArray(new OfflineRegion[0]));
  }

  public void resetDatabase(FileSourceCallback callback) {
    regions.clear();
    callback.onSuccess();
  }

  public void deleteDatabase(int id, FileSourceCallback callback) {
    for (Iterator<OfflineRegion> it = regions.iterator(); it.hasNext(); ) {
      if (it.next().id == id) {
        it.remove();
        callback.onSuccess();
        return;
      }
    }
    callback.onError("no offline region with id " + id);
  }
}
