/*
 * Buffered reader that counts characters handed out by read, bulk read, skip and readLine,
 * reported by position(); mark saves the count and reset restores it, so re-read characters are
 * not counted twice.
 */
package ixrevel.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A buffered reader that keeps track of the already read characters.
 */
public final class CountingBufferedReader extends BufferedReader {

	/**
	 * Characters consumed since construction; marknread holds its value at the last mark.
	 */
	private int readCharacterCounter;
	private int marknread;
	
	public CountingBufferedReader(Reader reader) {
		
		super(reader);
	}

	public CountingBufferedReader(Reader reader, int sz) {
		
		super(reader, sz);
	}

	public int position() {
		
		return readCharacterCounter;
	}
	
	@Override
	public int read() throws IOException {

		int character = super.read();
		
		if (character != -1)
			readCharacterCounter++;
		
		return character;
	}

	/**
	 * Reads the line through {@link #read()}, so its characters and its line terminator ("\n",
	 * "\r" or "\r\n") are counted as well.
	 */
	@Override
	public String readLine() throws IOException {

		StringBuilder line = new StringBuilder();
		int character;
		while ((character = read()) != -1) {
			if (character == '\n')
				return line.toString();
			// After a carriage return one character is peeked: for a, CR, LF, b the count ends at
			// 3 with LF consumed, while for a, CR, b the reset moves it from 3 back to 2, leaving
			// b unread.
			if (character == '\r') {
				mark(1);
				if (read() != '\n')
					reset();
				return line.toString();
			}
			line.append((char) character);
		}
		return line.length() == 0 ? null : line.toString();
	}

	@Override
	public void reset() throws IOException {
	
		super.reset();
		// Restored only after super.reset succeeds, so a failed reset leaves the count unchanged.
		readCharacterCounter = marknread;
	}

	@Override
	public void mark(int readAheadLimit) throws IOException {

		marknread = readCharacterCounter;
		super.mark(readAheadLimit);
	}

	@Override
	public long skip(long numberOfCharactersToSkip) throws IOException {
	
		long skipped = super.skip(numberOfCharactersToSkip);
		readCharacterCounter += skipped;
		return skipped;
	}

	@Override
	public int read(char[] source, int offset, int length) throws IOException {
	
		int numberOfReadCharacters = super.read(source, offset, length);
		
		if (numberOfReadCharacters != -1)
			readCharacterCounter += numberOfReadCharacters;
		
		return numberOfReadCharacters;
	}
}
