/*
 * Holds the columns an address table shows and the repository they come from. Setting a repository
 * resets the columns to its defaults, and a null repository leaves the current columns unchanged.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

public class AdresseTableConfig {
  
  private AdresseTableColumnsRepository mColumnsRepository;
  private AdresseTableColumn[] mColumns;

  public AdresseTableConfig() {
    this(AdresseTableColumnsRepository.getDefaultInstance());
  }
  
  public AdresseTableConfig(AdresseTableColumnsRepository columnsRepository) {
    setColumnsRepository(columnsRepository);
  }
  
  /**
   * Call this before setColumns: afterwards it overwrites any chosen columns with the defaults.
   */
  public void setColumnsRepository(AdresseTableColumnsRepository rep) {
    this.mColumnsRepository = rep;
    if (rep != null)
      setColumns(rep.getDefaultColumns());
  }
  
  public AdresseTableColumnsRepository getColumnsRepository() {
    return this.mColumnsRepository;
  }
  
  public AdresseTableColumn[] getColumns() {
    return this.mColumns;
  }
  
  public void setColumns(AdresseTableColumn[] columns) {
    this.mColumns = columns;
  }
}
