/*
 * Filter reader that counts characters passing through single reads, bulk reads and skips of the
 * wrapped reader, reported by nchar(); mark and reset save and restore the count alongside the
 * stream position.
 */
package ixrevel.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A reader that keeps track of the already read characters.
 */
public final class CountingReader extends FilterReader {

	private int readCharacterCounter;
	private int marknread;
	
	public CountingReader(Reader reader) {
		
		super(reader);
	}

	public int nchar() {
		
		return readCharacterCounter;
	}
	
	@Override
	public int read() throws IOException {

		int character = super.read();
		
		if (character != -1)
			readCharacterCounter++;
		
		return character;
	}

	@Override
	public int read(char[] source, int offset, int length) throws IOException {
	
		int numberOfReadCharacters = super.read(source, offset, length);
		
		// End of stream returns -1, which must not lower the count.
		if (numberOfReadCharacters != -1)
			readCharacterCounter += numberOfReadCharacters;
		
		return numberOfReadCharacters;
	}

	@Override
	public long skip(long numberOfCharactersToSkip) throws IOException {
	
		long skipped = super.skip(numberOfCharactersToSkip);
		readCharacterCounter += skipped;
		return skipped;
	}

	@Override
	public void mark(int readAheadLimit) throws IOException {

		marknread = readCharacterCounter;
		super.mark(readAheadLimit);
	}

	@Override
	public void reset() throws IOException {
	
		super.reset();
		// Set after super.reset returns, so a reset the wrapped reader refuses leaves the count as
		// it was.
		readCharacterCounter = marknread;
	}
}
