/*
 * Holds one quote's id, text, author and reflection, as QuotesDTO builds them from each database
 * row, plus an image path derived from the id. Implementing Serializable lets whole instances be
 * written with Java serialization.
 */
package com.meldavel.android.qotd.model;

import java.io.Serializable;

public class Quote implements Serializable {

  private static final String IMAGE_PATH = "images/";
  private static final String IMAGE_NAME_PREFIX = "quote_";
  private static final String IMAGE_NAME_SUFFIX = ".jpg";
  
  private String _quoteId;
  private String _quote;
  private String _author;
  private String _reflection;
  private String _image;
    
  private Quote() {
    // hide so can't be invoked accidentally
  }

  public Quote(String quoteId, String quote, String author, String reflection) {
    _quoteId = quoteId;
    _quote = quote;
    _author = author;
    _reflection = reflection;
    // The image path is fixed here from the id, so "12" gives images/quote_12.jpg and a null id
    // gives images/quote_null.jpg. setQuoteId does not update it; only setImage changes it.
    _image = IMAGE_PATH+IMAGE_NAME_PREFIX+quoteId+IMAGE_NAME_SUFFIX;
  }

  public String getQuoteId() {
    return _quoteId;
  }

  public void setQuoteId(String quoteId) {
    this._quoteId = quoteId;
  }

  public String getQuote() {
    return _quote;
  }

  public void setQuote(String quote) {
    this._quote = quote;
  }

  public String getAuthor() {
    return _author;
  }

  public void setAuthor(String author) {
    this._author = author;
  }

  public String getReflection() {
    return _reflection;
  }

  public void setReflection(String reflection) {
    this._reflection = reflection;
  }

  public String getImage() {
    return _image;
  }

  public void setImage(String image) {
    this._image = image;
  }
}
