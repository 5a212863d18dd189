package ixrevel.io;

/**
 * Specifies data transfer formats.
 *
 */
public interface DataFormat extends InputDataFormat, OutputDataFormat {

}
