package alriren.build;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import alriren.app.ApplicationModel;

/**
 * Shared builder base: keeps build properties, expands ${name} references and walks the UI tree.
 */
public abstract class AbstractBuilder extends AbstractVisitor implements Builder
{

    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractBuilder.class);

    private final ApplicationModel base;

    private final Properties properties=new Properties();
    private final Properties userProperties=new Properties();

    /**
     * Ctor
     * @param base -
     */
    protected AbstractBuilder(final ApplicationModel base)
    {
        // User properties are loaded before system properties so setProperty can see which names
        // the user already set and leave them alone.
        this.base = base;
        setUserProperties();
        setSystemProperties();
    }

    /** @return The base reference. */
    public final ApplicationModel getBase()
    {
        return base;
    }

    @Override
    public Object visit(VisitableProperty property, Object data) throws Exception
    {
        // Blank names or values are dropped; both are expanded against properties known so far.
        String name=ensure(property.getName());

        if (null!=name)
        {
            String value=ensure(property.getValue());

            if (null!=value) setUserProperty(name,value);
        }

        return null;
    }

    @Override
    public Object visit(VisitableModel model, Object data) throws Exception
    { return null; }

    @Override
    public Object visit(VisitableConstraints visitable, Object data) throws Exception
    {
        if (null != visitable)
        {
            final BorderType border = visitable.getBorder();
            
            // Only the border of a constraints element is visited; with no border nothing happens.
            if (null !=  border) return visit((VisitableBorder)border,data);
        }

        return null;
    }    

    /**
     * Returns the value string of the property with the specified <code>name</code> or <code>null</code> if no such
     * property exists; a missing property is logged as a warning.
     * @param name name of the property to return
     * @return the value string of the property or <code>null</code> if not found
     */
    @Override
    public String getProperty(final String name)
    {
        // A null name returns null, and the warning is logged with a null name.
        final String property= null==name ? null : (String)properties.get(name);

        if (null==property)
            LOGGER.warn("Missing property '{}' - ignored.",name);

        return property;
    }

    /**
     * Trims the specified value string and expands the property references it contains.
     * @param value the string value to validate
     * @return the trimmed and expanded string, or <code>null</code> if the value is null, empty or consists of blanks only
     * @throws BuildException if the property references cannot be parsed
     */
    public String ensure(final String value)
    throws BuildException
    {
        if (value == null) return null;

        // test if value is blank or contains blanks only...
        final String trimmedValue = value.trim();

        // A blank value counts as absent, so "  " and "" both give null.
        if (trimmedValue.isEmpty()) return null;
        
        // return expanded trimmed value...
        return expandProperty(trimmedValue);
    }

    void setProperty(final String name,final String value)
    {
        // User properties win: a name already set by the user is never overwritten by a system
        // property.
        if (null==userProperties.get(name))
        {
            properties.put(name,value);
        }
    }

    void setUserProperty(final String name,final String value)
    {
        userProperties.put(name,value);
        // Stored in both maps; properties is what expansion reads, userProperties only guards
        // against overrides.
        properties.put(name,value);
    }
    
    /**
     * Evaluates the contents of the specified string value and replaces all references to build properties by their associated
     * values. Afterwards, the resolved string is returned. A 'property reference' is something like <code>${[property name]}</code>.
     * @param value the string to resolve
     * @return the resolved string or the original one if there is nothing to resolve
     * @throws BuildException if an error occurs during the resolving process of the properties
     */
    String expandProperty(final String value)
    throws BuildException
    {
        try
        { return replaceProperties(value,properties); }
        catch(final ParseException e)
        { throw new BuildException(e); }
    }

    private void setSystemProperties()
    {
        final Properties properties=System.getProperties();

        for (Map.Entry<Object,Object> entry : properties.entrySet())
        {
            setProperty(entry.getKey().toString(),entry.getValue().toString());
        }
    }

    private void setUserProperties()
    {
        try
        {
            // Bundle named after the model's full class name; when it is missing, only system
            // properties are set.
            final ResourceBundle bundle=ResourceBundle.getBundle(getBase().getClass().getName());

            for (String key : bundle.keySet())
            {
                setUserProperty(key,bundle.getString(key));
            }

        }
        catch(MissingResourceException ignored)
        {
            logIgnoredException(ignored);
        }
    }

    protected static void logIgnoredException(final Exception ignored)
    { LOGGER.debug("ignored Exception",ignored); }

    static String replaceProperties(final String s,final Map<Object,Object> props)
    throws ParseException
    {
        if (s == null)
             return null;

        final List<Object> fragments=new ArrayList<Object>();
        final List<Object> references=new ArrayList<Object>();

        parsePropertyString(s,fragments,references);

        final StringBuilder buf=new StringBuilder();

        Iterator<Object> refs=references.iterator();

        for (Object fragment : fragments)
        {
            if (fragment == null)
            {
                // Each null fragment stands for the next reference, so fragments and references
                // must stay in step.
                final String propertyName=refs.next().toString();

                // An unknown name is left as written, e.g. "${foo}" stays "${foo}" when foo is not
                // set.
                fragment=props.containsKey(propertyName) ? (String)props.get(propertyName) : ("${" + propertyName + "}");
            }

            buf.append(fragment);
        }

        return buf.toString();
    }

    static void parsePropertyString(String value,List<Object> fragments,List<Object> references)
    throws ParseException
    {
        int prev=0;

        // Scans each '$': "$$" gives "$", "${x}" gives a reference, "$a" is kept as "$a", a
        // trailing '$' is kept alone.
        for(int index; (index=value.indexOf('$',prev)) != -1;)
        {
            // Checks index against 0 rather than prev, so for "a$$b" an empty fragment is added
            // for the second '$'; empty fragments add nothing to the output.
            if (index > 0) fragments.add(value.substring(prev,index));

            if (index == value.length() - 1)
            {
                fragments.add("$");
                prev=index + 1;

                break;
            }
            
            if (value.charAt(index + 1) == '{')
            {
                // An unclosed "${" throws ParseException with the position of the '$'.
                final int end=value.indexOf('}',index);

                if (end != -1)
                {
                    final String propertyName=value.substring(index + 2, end).trim();

                    fragments.add(null);
                    references.add(propertyName);

                    prev=end + 1;
                }
                else throw new ParseException(value,index);
            }
            else
            {
                fragments.add((value.charAt(index + 1) == '$') ? "$" : value.substring(index,index + 2));

                prev=index + 2;
            }
        }

        // Adds any text after the last '$', e.g. "bar" in "${x}bar".
        if (prev<value.length()) fragments.add(value.substring(prev));
    }
}
