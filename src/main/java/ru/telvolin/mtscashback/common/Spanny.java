/*
 * A SpannableStringBuilder whose append returns the same Spanny for chaining, and whose
 * findAndSpan marks every occurrence of a search string with a fresh span object from a GetSpan
 * callback.
 */
package ru.telvolin.mtscashback.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {
  private int flag;

  public Spanny() {
    super("");
    // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at a span's edges is not covered.
    this.flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
  }

  public Spanny(CharSequence text) {
    super(text);
    this.flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
  }

  @Override
  public Spanny append(CharSequence text) {
    super.append(text);
    return this;
  }

  private void setSpan(Object o, int start, int end) {
    this.setSpan(o, start, end, this.flag);
  }

  public Spanny findAndSpan(CharSequence spanString, Spanny.GetSpan span) {
    int startIndex = 0;

    // An empty search string would match at the same index forever
    while(startIndex != -1 && spanString.length() > 0) {
      startIndex = this.toString().indexOf(spanString.toString(), startIndex);
      if(startIndex != -1) {
        int endIndex = startIndex + spanString.length();
        // A new span object is requested per match, because setting an existing span again moves
        // it instead of adding a second range.
        Object spans = span.getSpan();
        this.setSpan(spans, startIndex, endIndex);
        // Searching resumes after the match, so overlapping matches are skipped: in aaa, aa is
        // spanned only at index 0.
        startIndex += spanString.length();
      }
    }

    return this;
  }

  public interface GetSpan {
    Object getSpan();
  }
}
