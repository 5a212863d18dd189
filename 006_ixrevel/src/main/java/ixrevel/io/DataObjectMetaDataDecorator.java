package ixrevel.io;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

/**
 * Attribute information container for data objects helpful to analyze data
 * object content and perform custom data format type checking.
 */
public class DataObjectMetaDataDecorator implements DataObjectMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * The delegate is null when the no-argument constructor is used, until the setter is called;
	 * every method below then throws a NullPointerException.
	 */
	protected DataObjectMetaData metaData;

	/**
	 * Creates a new instance.
	 */
	public DataObjectMetaDataDecorator() {

	}

	/**
	 * Creates a new instance with the given delegate.
	 * 
	 * @param metaData the delegate metadata
	 */
	public DataObjectMetaDataDecorator(DataObjectMetaData metaData) {

		setDataObjectMetaData(metaData);
	}

	/**
	 * Sets the meta data, must not be null.
	 * 
	 * @param metaData the meta data
	 */
	public final void setDataObjectMetaData(DataObjectMetaData metaData) {

		// Once set, the delegate can never be reset to null through this setter.
		this.metaData = Objects.requireNonNull(metaData, "Data object meta data must not be null.");
	}

	/**
	 * Returns the meta data that will be or is decorated.
	 * 
	 * @return the meta data that will be or is decorated
	 */
	public final DataObjectMetaData getDataObjectMetaData() {

		return metaData;
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public Object getType() {

		return metaData.getType();
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public int getAttributeCount() {

		return metaData.getAttributeCount();
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public String getAttributeName(int attributeIndex) {

		return metaData.getAttributeName(attributeIndex);
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public String getAttributeLabel(int attributeIndex) {

		return metaData.getAttributeLabel(attributeIndex);
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public Class<?> getAttributeClass(int attributeIndex) {

		return metaData.getAttributeClass(attributeIndex);
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public boolean isMandatory(int attributeIndex) {

		return metaData.isMandatory(attributeIndex);
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public Optional<Object> getDefaultValue(int attributeIndex) {

		// Delegation skips the interface default, so a delegate's overrides take effect.
		return metaData.getDefaultValue(attributeIndex);
	}

	/**
	 * Pure delegate to {@link #getDataObjectMetaData()}.
	 * 
	 * @throws NullPointerException if the delegate is null
	 */
	@Override
	public Transformer<Object, Object> getTransformer(int attributeIndex) {

		// This may return null whenever the delegate keeps the interface default.
		return metaData.getTransformer(attributeIndex);
	}
}
