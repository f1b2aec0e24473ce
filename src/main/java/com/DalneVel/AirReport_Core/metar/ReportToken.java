/*
 * Holds a region [start, limit] of a shared char array and a current token [tokenStart, tokenEnd]
 * inside it, both inclusive. Accessors such as charAt, parseInt and substring take offsets
 * relative to tokenStart. As an Enumeration it walks tokens split by the skip character: withSkip
 * resets and primes the position, hasMoreElements looks ahead, and nextElement or previousElement
 * move this same object and return it. Callers that keep the returned reference therefore see it
 * change on each step.
 */
package com.DalneVel.AirReport_Core.metar;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Efficiently maps Strings to an array of characters so that tokens can be
 * parsed without allocating new Strings.
 */
public class ReportToken implements Enumeration {

	public char[] chars = null;

	public int start = 0;

	public int limit = 0;

	// Character to ignore when getting tokens
	private char skip = 65533;

	public int tokenStart = 0;

	public int tokenEnd = 0;

	/** Constructs a new ReportToken. */
	public ReportToken(String s) {
		this(s.toCharArray(), 0, s.length());
	}

	/** Constructs a new ReportToken. */
	public ReportToken(char[] c) {
		this(c, 0, c.length);
	}

	/** Constructs a new ReportToken. */
	public ReportToken(char[] v, int start, int len) {
		set(v, start, len);
	}

	private boolean matchesAt(ReportToken v, int start) {
		int len = length();
		int start1 = this.tokenStart + start;
		if (len >= v.length()) {
			for (int i = 0; i < v.length(); i++) {
				if (v.charAt(i) != chars[start1 + i])
					return false;
			}
			return true;
		}
		return false;
	}

	private void advance() {
		// Skip characters are passed over first; the token then grows until the next char is the
		// skip character or limit is reached.
		tokenStart = tokenEnd + 1;
		while (chars[tokenStart] == skip)
			tokenStart++;
		tokenEnd = tokenStart;
		boolean terminated = false;
		while (tokenEnd < limit) {
			if (terminated)
				break;
			if (chars[tokenEnd + 1] != skip)
				tokenEnd++;
			else
				terminated = true;
		}
	}

	/**
	 * Mirrors advance backwards, stopping at the region start or just after a skip char.
	 */
	private void retreat() {
		tokenEnd = tokenStart - 1;
		while (chars[tokenEnd] == skip)
			tokenEnd--;
		tokenStart = tokenEnd;
		boolean terminated = false;
		while (tokenStart >= start) {
			if (terminated)
				break;
			if (tokenStart == start)
				terminated = true;
			else if (chars[tokenStart - 1] != skip)
				tokenStart--;
			else
				terminated = true;
		}
	}

	public char charAt(int n) {
		int i = this.tokenStart + n;
		// Offsets outside the current token throw instead of reading neighbouring tokens in the
		// shared array.
		if (i < this.tokenStart || i > this.tokenEnd)
			throw new IndexOutOfBoundsException();
		return chars[i];
	}

	public int length() {
		return tokenEnd - tokenStart + 1;
	}

	public int indexOf(char c, int n) {
		n += tokenStart;
		for (int i = n; i <= tokenEnd; i++) {
			if (chars[i] == c)
				return i - tokenStart;
		}
		return -1;
	}

	public int indexOf(ReportToken v, int start) {
		// No match can start later than the token length minus the pattern length, which keeps
		// matchesAt inside the token.
		int max = length() - v.length();
		for (int i = start; i <= max; i++) {
			if (matchesAt(v, i))
				return i;
		}
		return -1;
	}

	public String substring(int i, int j) {
		// j is an exclusive end offset: on "BKN030", substring(0, 3) gives "BKN".
		return new String(chars, tokenStart + i, j - i);
	}

	public boolean lastCharIs(char c) {
		return chars[tokenEnd] == c;
	}

	public boolean endsWith(ReportToken v) {
		int len = length();
		int vlen = v.length();
		if (len >= vlen) {
			int start = length() - v.length();
			for (int i = 0; i < vlen; i++) {
				if (v.charAt(i) != charAt(start + i))
					return false;
			}
			return true;
		}
		return false;
	}

	public boolean endsWith(String s) {
		return endsWith(new ReportToken(s));
	}

	public int parseInt(int start, int len) {
		return (int) parseLong(start, len);
	}

	/**
	 * The second argument is used as an exclusive end offset, not a count: on "BKN030",
	 * parseInt(3, 6) reads "030" and gives 30. A non-digit throws IllegalArgumentException naming
	 * its array index and the token.
	 */
	public long parseLong(int start, int len) {
		long r = 0;
		start = this.tokenStart + start;
		len = this.tokenStart + len;
		for (int i = start; i < len; i++) {
			if (!Character.isDigit(chars[i]))
				throw new IllegalArgumentException(i + "(" + chars[i] + ") " + toString());
			r *= 10;
			r += Character.digit(chars[i], 10);
		}
		return r;
	}

	public ReportToken tail(int start) {
		start = tokenStart + start;
		// The new token shares chars, and its region runs from the given offset to this token's
		// end.
		return new ReportToken(chars, start, tokenEnd + 1 - start);
	}

	public Object previousElement() {
		retreat();
		return this;
	}

	public String substringFrom(int start) {
		return substring(start, tokenEnd - tokenStart + 1);
	}

	public Enumeration withSkip(char skip) {
		reset();
		this.skip = skip;
		// Placing tokenEnd just before the token start lets the first advance begin at start.
		tokenEnd = tokenStart - 1;
		return this;
	}

	public void set(char[] value, int start, int len) {
		this.chars = value;
		this.start = start;
		// limit is the last index, inclusive: a 5-char string gives limit 4.
		this.limit = start + len - 1;
		reset();
	}

	public void reset() {
		tokenStart = start;
		tokenEnd = limit;
		skip = 0xFFFD;
	}

	public boolean equalsText(String s) {
		// The length check turns the prefix test into an exact match.
		return length() == s.length() && startsWith(s);
	}

	public boolean containsToken(ReportToken v) {
		return indexOf(v, 0) > -1;
	}

	public boolean contains(String s) {
		return containsToken(new ReportToken(s));
	}

	public boolean containsChar(char c) {
		return indexOf(c, 0) > -1;
	}

	public boolean startsWith(String s) {
		int vlen = s.length();
		if (length() >= vlen) {
			for (int i = 0; i < vlen; i++) {
				if (s.charAt(i) != chars[tokenStart + i])
					return false;
			}
			return true;
		}
		return false;
	}

	public boolean hasMoreElements() {
		for (int i = tokenEnd + 1; i <= limit; i++) {
			if (chars[i] == skip)
				continue;
			else if (chars[i] > 32)
				return true;
		}
		return false;
	}

	public Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		advance();
		return this;
	}

	public String toString() {
		return new String(chars, tokenStart, tokenEnd - tokenStart + 1);
	}

}
