// Stand-in for the LK map engine/renderer, which can't run here: the engine fetches the image at the URI and draws it over the quad. This one keeps both.
package com.lk.mapsdk.map.platform.style.sources;

import com.lk.mapsdk.map.platform.geometry.LatLngQuad;

import java.net.URI;

public class ImageSource extends Source {
  public final LatLngQuad coordinates;
  public final URI uri;

  public ImageSource(String id, LatLngQuad coordinates, URI uri) {
    super(id);
    this.coordinates = coordinates;
    this.uri = uri;
  }
}
