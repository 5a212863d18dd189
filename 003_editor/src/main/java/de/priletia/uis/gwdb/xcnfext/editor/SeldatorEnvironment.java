package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.app.XApplicationModel;

public final class SeldatorEnvironment
{
  /**
   * Eagerly created singleton; the private constructor prevents other instances.
   */
  private static SeldatorEnvironment INSTANCE = new SeldatorEnvironment();

  private XApplicationModel mApplication;
  
  
  static public SeldatorEnvironment getInstance()
  {
    return INSTANCE;
  }


  private SeldatorEnvironment()
  {
  }


  public void registerSeldatorApplication(final XApplicationModel application)
  {
    // A later registration replaces the earlier one; passing null makes haveSeldatorApplication
    // return false again.
    mApplication = application;
  }


  public boolean haveSeldatorApplication()
  {
    return mApplication != null;
  }

}
