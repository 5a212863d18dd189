<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN"
                         "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- Hilfe des Adressbuchs: AdressbuchHilfe zeigt die Seite mit der ID Adressbuch -->
<helpset version="2.0">
  <title>Hilfe zum Adressbuch</title>
  <maps>
    <homeID>Adressbuch</homeID>
    <mapref location="adressbuch.jhm"/>
  </maps>
</helpset>
