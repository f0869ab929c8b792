/*
 * Picasso picks this handler for dropbox: URIs; load asks the Dropbox client for a JPEG thumbnail
 * of the URI path and returns its stream.
 */
package ru.com.brivibex;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load the thumbnail of a Dropbox file given as "dropbox://dropbox/<path in Dropbox>".
 */
public class FileThumbnailRequestHandler extends RequestHandler {

  private static final String SCHEME = "dropbox";

  private final DbxClientV2 mDbxClient;

  public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
    mDbxClient = dbxClient;
  }

  @Override
  public boolean canHandleRequest(Request data) {
    // Only the scheme is checked; host and path are not.
    return SCHEME.equals(data.uri.getScheme());
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    try {
      return new Result(mDbxClient.files().getThumbnailBuilder(request.uri.getPath())
          .withFormat(ThumbnailFormat.JPEG)
          .withSize(ThumbnailSize.W1024H768)
          .start().getInputStream(), Picasso.LoadedFrom.NETWORK);
    } catch (DbxException e) {
      // load may throw only IOException, so the Dropbox error is wrapped and Picasso treats it as
      // a failed load.
      throw new IOException(e);
    }
  }

}
