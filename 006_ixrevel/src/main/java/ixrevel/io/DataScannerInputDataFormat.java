/*
 * Turns each scanner row into a fresh DataObject from the factory, adding the row's values in
 * order; read returns null once next() finds no further row. size comes from the context's SIZE
 * property and position from the scanner.
 */
package ixrevel.io;

import java.io.IOException;
import java.util.Objects;

public class DataScannerInputDataFormat implements InputDataFormat {

	protected DataFormatContext ctx;
	protected DataScanner dataScanner;
	protected DataObjectFactory factory;

	public DataScannerInputDataFormat(DataFormatContext ctx, DataScanner dataScanner) {

		this(ctx, dataScanner, new SimpleDataObjectFactory());
	}
	
	public DataScannerInputDataFormat(DataFormatContext ctx, DataScanner dataScanner, DataObjectFactory factory) {
	
		this.ctx = Objects.requireNonNull(ctx);
		this.dataScanner = Objects.requireNonNull(dataScanner);
		this.factory = Objects.requireNonNull(factory);
	}

	@Override
	public void close() {

		// Only drops the context; afterwards size() fails with NullPointerException while read and
		// position keep using the scanner.
		ctx = null;
	}

	@Override
	public DataObject read() throws IOException {

		DataObject dataObject = null;

		if (dataScanner.next()) {
			dataObject = factory.makeDataObject();

			// Each nextValue is preceded by hasMoreValues, as the scanner contract requires.
			for (; dataScanner.hasMoreValues();)
				dataObject.add(dataScanner.nextValue());
		}

		return dataObject;
	}

	@Override
	public int size() {

		Object size = ctx.getDataFormatProperty(DataFormatContext.SIZE);
		
		if (size instanceof Number)
			return ((Number) size).intValue();
		
		throw new UnsupportedOperationException();
	}

	@Override
	public int position() throws IOException, UnsupportedOperationException {
	
		return dataScanner.position();
	}
}
