// Replacement for xUtils 2.x: body parameters of a POST, sent form-encoded, or as multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Only body parameters are kept here, unlike xUtils's RequestParams, which also takes headers and
 * query-string parameters.
 */
public class RequestParams {
	private final String charset;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private boolean hasFile;

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		hasFile = true;
	}

	public HttpEntity getEntity() {
		if (hasFile) {
			return new MultipartEntity();
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < names.size(); i++) {
			pairs.add(new BasicNameValuePair(names.get(i), (String) values.get(i)));
		}
		try {
			return new UrlEncodedFormEntity(pairs, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private class MultipartEntity extends AbstractHttpEntity {
		private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

		MultipartEntity() {
			setContentType("multipart/form-data; boundary=" + boundary);
		}

		private byte[] partHeader(int i) throws UnsupportedEncodingException {
			Object value = values.get(i);
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (value instanceof File) {
				sb.append("; filename=\"").append(((File) value).getName()).append("\"\r\n");
				sb.append("Content-Type: application/octet-stream\r\n");
			} else {
				sb.append("\r\nContent-Type: text/plain; charset=").append(charset).append("\r\n");
			}
			sb.append("\r\n");
			return sb.toString().getBytes(charset);
		}

		private byte[] text(int i) throws UnsupportedEncodingException {
			Object value = values.get(i);
			return value == null ? new byte[0] : ((String) value).getBytes(charset);
		}

		private byte[] end() throws UnsupportedEncodingException {
			return ("--" + boundary + "--\r\n").getBytes(charset);
		}

		@Override
		public long getContentLength() {
			try {
				long length = end().length;
				for (int i = 0; i < names.size(); i++) {
					Object value = values.get(i);
					length += partHeader(i).length + 2;
					length += value instanceof File ? ((File) value).length() : text(i).length;
				}
				return length;
			} catch (UnsupportedEncodingException e) {
				return -1;
			}
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			byte[] buffer = new byte[4096];
			for (int i = 0; i < names.size(); i++) {
				Object value = values.get(i);
				out.write(partHeader(i));
				if (value instanceof File) {
					InputStream in = new FileInputStream((File) value);
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write(text(i));
				}
				out.write('\r');
				out.write('\n');
			}
			out.write(end());
			out.flush();
		}

		@Override
		public InputStream getContent() throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			return new ByteArrayInputStream(out.toByteArray());
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
