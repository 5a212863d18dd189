package de.priletia.uis.fw.dbconnect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An EntityMapping maps (duh) an Entity class to a table within a DB.
 * To facility faster implementation of polymorphism, an entity mapping can inherit
 * mappings from an entity higher in the tree.
 * Additional optional mappings supports the use of EntityFactory subclasses and
 * EntityAdaptor subclasses.
 *
 */
public class EntityMapping  {
  /** 1: Setup methods */

  /**
   * EntityMapping.inheritsFrom(Class aClass)
   * Causes this EntityMapping to inherit the mappings from the entity with targetClass aClass
   */
  public EntityMapping inheritsFrom(Class aClass) {
    // Looks up the parent mapping in the schema, so the parent must be registered before this call
    // or a SchemaError is thrown.
    superEntity = (EntityMapping) schema.entities.get(aClass);
    if (superEntity == null) throw new SchemaError(schema, "Couldn't find entity mapping for " + aClass + " to inherit from in current schema.");
    // Registers this mapping as a child of the parent, so calling this twice adds it twice.
    superEntity.subEntities.addElement(this);
    // An adaptor or table name set before this call wins over the inherited one; one set after it
    // overrides it.
    if (adaptorClass == null)  adaptorClass = superEntity.adaptorClass;
    // Calling tableName() on the parent fixes its default name now, so a subclass without mapsTo
    // shares the parent's table.
    if (tableName == null)  tableName = superEntity.tableName();
    return this;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.mapsTo(String aTableName)
   * Causes the DB table mapped to this EntityMapping to be aTableName
   */
  public EntityMapping mapsTo(String aTableName) {
    tableName = aTableName;
    return this;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.isAbstract()
   * declares that this EntityMapping is abstract.
   */
  public EntityMapping isAbstract() {
    isAbstract = true;
    return this;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.attribute(String aName)
   * Adds a mapping for the attribute aName and returns it.
   */
  public AttributeMapping attribute(String aName) {
    AttributeMapping answer = new AttributeMapping(this, aName);
    attributes.addElement(answer);
    return answer;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.primaryKey(String aName)
   * Adds a mapping for the attribute aName and marks it as primary key.
   */
  public AttributeMapping primaryKey(String aName) {
    return this.attribute(aName).primaryKey();
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.factory(Class aClass)
   * Allows this EntityMapping to use aClass as an EntityFactory.
   */
  public EntityMapping factory(Class aClass) {
    factoryClass = aClass;
    return this;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.adaptor(Class aClass)
   * Allows this EntityMapping to use aClass as an EntityAdaptor.
   */
  public EntityMapping adaptor(Class aClass) {
    adaptorClass = aClass;
    return this;
  }

  //----------------------------------------------------------------
  /**
   * EntityMapping.inflate()
   * Will create mappings for any public attributes not already accounted for by
   * the inheritance and explicit mappings.  Transient fields and fields marked
   * final or static are not inflated.
   */
  public EntityMapping inflate() {
    int index;
    Field fields[];
    Field aField;
    AttributeMapping aMapping;
    String attrName;

    // getFields returns only public fields, inherited ones included, so the isPublic test below
    // always passes.
    fields = this.targetClass.getFields();
    for (index = 0; index < fields.length; index++) {
      aField = fields[index];
      if (Modifier.isPublic(aField.getModifiers())
        && !Modifier.isTransient(aField.getModifiers())
        && !Modifier.isFinal(aField.getModifiers())
        && !Modifier.isStatic(aField.getModifiers())
      ) {
        attrName = aField.getName();
        // attributeNamed also searches the ancestors, so a field already mapped by a parent
        // mapping is not mapped again here.
        aMapping = attributeNamed(attrName);
        if (aMapping == null) {
          aMapping = new AttributeMapping(this, attrName);
          attributes.addElement(aMapping);
        }
      }  
    }
    return this;
  }
//----------------------------------------------------------------
  /**
   * EntityMapping.resolve()
   * Performs various runtime checks on every attribute mapping within this EntityMapping.
   * private to the framework.
   */
  public void resolve() {
    // Abstract classes are skipped because they cannot be instantiated.
    if (!Modifier.isAbstract(this.targetClass.getModifiers())) {
      try {
        // A trial instance proves the class has an accessible no-argument constructor, so the
        // failure shows up at schema setup rather than on the first fetch.
        targetClass.getDeclaredConstructor().newInstance();
      } catch (Throwable ex) {
        throw new DbcError()
            .with("Couldn't instantiate " + targetClass + "!\n"
          + "Entity classes must be public and must provide a public default constructor.");
      }

    }

    for (Enumeration e = attributes.elements(); e.hasMoreElements();)
      ((AttributeMapping) e.nextElement()).resolve();
    // Ensures the table name is fixed after resolve, using the default from tableName() when none
    // was given.
    if (tableName == null)
      tableName = tableName();
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.end
   * Does nothing.
   */
  public void end() {
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.targetClass()
   * returns the targetClass (class to whom this mapping is mapped)
   */
  public Class targetClass() {
    return this.targetClass;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.tableName()
   * returns the name of the RDBMS table for which this mapping is being used
   */
  public String tableName() {
    // The default is the simple class name, computed lazily and cached, e.g. "a.b.Customer" gives
    // "Customer" and "Customer" stays "Customer".
    if (tableName == null) {
      String className = targetClass.getName();
      int dot = className.lastIndexOf('.');

      this.tableName =  dot >= 0 ? className.substring(dot + 1) : className;
    }
    return tableName;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.attributeNamed(String aName)
   * Returns the AttributeMapping associated with the attribute (DB table column)
   * aName.
   */
  public AttributeMapping attributeNamed(String aName) {
    AttributeMapping aMapping;

    // Own mappings are searched first, so a child mapping of the same name hides the parent's.
    for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
      aMapping = (AttributeMapping) e.nextElement();
      if (aMapping.name.equals(aName))
        return aMapping;
    }

    // Returns null only when neither this mapping nor any ancestor has the name.
    if (superEntity != null)
      return superEntity.attributeNamed(aName);
    return null;
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.attributes()
   * Returns a vector of attributes associated with this EntityMapping and its ancestors.
   */
  public Vector attributes() {
    Vector answer;

    // Ancestor attributes come first, then this mapping's, giving the order root to leaf.
    if (superEntity != null) {
      answer = superEntity.attributes();
      for (Enumeration e = attributes.elements(); e.hasMoreElements();)
        answer.addElement(e.nextElement());
      return answer;
    } else {
      // A clone is returned at the root so callers and the recursion can append without changing
      // the stored list.
      return (Vector) this.attributes.clone();
    }
  }
  //----------------------------------------------------------------
  /**
   * EntityMapping.toString()
   */
  @Override
  public String toString() {
    return "EntityMapping (" + targetClass.getName() + ")";
  }
  //----------------------------------------------------------------
  // private methods and instance variables
  //----------------------------------------------------------------
  protected EntityMapping(SchemaMapping aSchemaMapping, Class aClass) {
    super();
    this.schema = aSchemaMapping;
    this.targetClass = aClass;
  }

  //----------------------------------------------------------------
  protected EntityMapping superEntity;
  /**
   * Children added by inheritsFrom.
   */
  protected Vector subEntities = new Vector();
  protected Class targetClass;
  protected String tableName;
  /**
   * Holds only attributes declared on this mapping; attributes() merges in the ancestors'.
   */
  final private Vector attributes = new Vector();
  protected Class factoryClass;
  protected Class adaptorClass;
  protected boolean isAbstract = false;
  public SchemaMapping schema;
  public EntityAdaptor adaptor;

  //----------------------------------------------------------------
  // access
  //----------------------------------------------------------------
  public final boolean getAbstract() {
    return isAbstract;
  }

  public final Class getFactoryClass() {
    return factoryClass;
  }

  public final Class getAdaptorClass() {
    return adaptorClass;
  }
}
//--------------------------------------------------------------------------------
