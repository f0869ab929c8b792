package ru.com.brivibex;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Placeholder until its issue makes the Dropbox thumbnails work.
 */
public class FileThumbnailRequestHandler extends RequestHandler {

	public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
	}

	@Override
	public boolean canHandleRequest(Request data) { return false; }

	@Override
	public Result load(Request request, int networkPolicy) { return null; }
}
