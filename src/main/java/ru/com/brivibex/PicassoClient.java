/*
 * Holds one shared Picasso instance whose downloader uses OkHttp and which can load Dropbox file
 * thumbnails through FileThumbnailRequestHandler; init must run before getPicasso.
 */
package ru.com.brivibex;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {

  /** Build the Picasso instance with a request handler for Dropbox file thumbnails */
  public static void init(Context c, DbxClientV2 dbxClient) {
    sPicasso = new Picasso.Builder(c).downloader(new OkHttpDownloader(c))
        .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
        .build();
  }

  /** Get a Picasso instance */
  public static Picasso getPicasso() { return sPicasso; }

  /**
   * Set only by init; it stays null until init has been called.
   */
  private static Picasso sPicasso;

}
