package ixrevel.io;

/**
 * Interface for tokenizer instances tokenizing text information in a streaming
 * like fashion. Sometimes referred to as lexical analyzer.
 * 
 */
public interface CSVDataScanner extends DataScanner {

	/**
	 * Changes the characters to be used as delimiters to tokenize the stream text.
	 * They must differ from the characters already set as quotes.
	 * 
	 * @param delims the character to be used as delimiters
	 */
	void setDelimiters(String delims);

	/**
	 * Returns the currently defined delimiter characters.
	 * 
	 * @return the currently defined delimiter characters
	 */
	String getDelimiters();

	/**
	 * Changes the characters to be used as quotes. They must differ from the
	 * characters already set as delimiters.
	 * 
	 * @param quotes the character to be used as quotes
	 */
	void setQuotes(String quotes);
	
	/**
	 * Returns the currently defined quote characters.
	 * 
	 * @return the currently defined quote characters
	 */
	String getQuotes();
}
