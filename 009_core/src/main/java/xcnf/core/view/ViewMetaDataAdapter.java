package xcnf.core.view;

/**
 * Leere, veraltete Basisklasse.
 * 
 * @deprecated
 */
@Deprecated(forRemoval = true)
public abstract class ViewMetaDataAdapter
{
}
