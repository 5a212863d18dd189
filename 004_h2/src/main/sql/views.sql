-- The xcnf description of the views of SELDATOR (H2), run after the XCNF tables (009_core,
-- xcnf/core/xcnf.sql) and the groundwater tables (gwdb.sql): the login, the views with their
-- columns and rights, and the links between them.
set NON_KEYWORDS VALUE;

-- the login of SELDATOR.init(): application 0, user seldator with the password the program
-- ships with ("PASSWORD_PLACEHOLDER"), stored as XLogin checks it: its SHA-256 digest in hex
insert into XCNF_USR (USR_ID, USR_NAME, PASSWORD)
  values (1, 'seldator', '532671ff947e1d7693808bdf046c0244f148ef694c0a0da9a8b50621d80507b6');
insert into XCNF_PROFILE (TYPE, PROFILE_NR, P_NAME) values (1, 1, 'SELDATOR');
insert into XCNF_APP_USR (USR_ID, APP_ID, TYPE, PROFILE_NR) values (1, 0, 1, 1);
-- the user's own layout profile: the layouts saved in the views, which the standard layouts
-- (profile 0) stand behind
insert into XCNF_PROFILE (TYPE, PROFILE_NR, P_NAME) values (2, 1, 'SELDATOR');
insert into XCNF_APP_USR (USR_ID, APP_ID, TYPE, PROFILE_NR) values (1, 0, 2, 1);

-- The views, each on one table (synonym SYN, T if not said otherwise). KIND: EDIT views of the
-- editor, whose new rows get negative keys; DATA views of the XDE files (EXP_*), whose keys come
-- with the data; READ views that are only shown; XCNF views of the framework's own tables.
-- TABBED_PANE 1 gives a view a mask below its table. A view with ASSIGN_TABLE shows
-- the rows of its table that the assignment table (synonym Z) assigns to the master's
-- ASSIGN_COLUMN, and writes both tables. JOIN_SQL and JOIN_COLUMNS add read-only columns of other
-- tables (their column descriptions follow below), WHERE_SQL restricts the rows. MODEL_TYPE to
-- PASTE_DESC name the classes of the editor that the view runs (set below). IMPORT_ROWS marks the
-- views that import the rows of a file (set below).
-- This table only serves this script and is dropped at its end.
create table SELDATOR_VIEW_DEF (
  VIEW_NAME varchar(64) not null primary key,
  BASE_TABLE varchar(64) not null,
  VIEW_TITLE varchar(200) not null,
  KIND varchar(5) not null,
  SYN varchar(30) default 'T' not null,
  TABBED_PANE integer,
  MODEL_TYPE varchar(255),
  PANEL_TYPE varchar(255),
  VALIDATOR varchar(1000),
  CREATOR varchar(1000),
  UPDATER varchar(1000),
  CMD_PANEL_TYPE varchar(255),
  COPY_DESC varchar(200),
  PASTE_DESC varchar(1000),
  ASSIGN_TABLE varchar(64),
  ASSIGN_COLUMN varchar(64),
  JOIN_SQL varchar(1000),
  JOIN_COLUMNS varchar(1000),
  WHERE_SQL varchar(1000),
  IMPORT_ROWS varchar(2)
);

-- the primary key columns of the tables; this view, too, only serves this script and is dropped
-- with the table
create view SELDATOR_PK_COLUMN as
select K.* from INFORMATION_SCHEMA.KEY_COLUMN_USAGE K join INFORMATION_SCHEMA.TABLE_CONSTRAINTS TC
  on TC.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA and TC.CONSTRAINT_NAME = K.CONSTRAINT_NAME
where TC.CONSTRAINT_TYPE = 'PRIMARY KEY' and K.TABLE_SCHEMA = 'PUBLIC';

insert into SELDATOR_VIEW_DEF (VIEW_NAME, BASE_TABLE, VIEW_TITLE, KIND, TABBED_PANE, ASSIGN_TABLE, ASSIGN_COLUMN) values
-- the views the program opens and saves to files
('GW_MST_GESAMT', 'GW_MESSORT', 'Messstellen', 'EDIT', 1, null, null),
('GW_MO_EWS', 'GW_MESSORT', 'Geothermie (Erdwärmesonden)', 'EDIT', 1, null, null),
('GW_MO', 'GW_MESSORT', 'Messwerte und Aufträge', 'EDIT', 1, null, null),
('GW_PARAMLISTE_EDITOR', 'GW_PARAMLISTE_EDITOR', 'Parameterlisten', 'EDIT', 1, null, null),
-- the dialogs that ask for the values of a new Messstelle and a new Erdwärmesonde
('GW_MST_NEU', 'GW_MESSORT', 'Neue Messstelle', 'EDIT', 1, null, null),
('GW_MO_EWS_NEU', 'GW_MESSORT', 'Neue Erdwärmesonde', 'EDIT', 1, null, null),
-- their details
('GW_MST_MO', 'GW_MESSORT', 'Messort', 'EDIT', 1, null, null),
('GW_AU', 'GW_AUFSCHLUSS', 'Aufschlüsse', 'EDIT', 1, 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'MO_NR'),
('GW_MST_AU_PFLICHT', 'GW_AUFSCHLUSS', 'Aufschlüsse (Pflichtangaben)', 'EDIT', 1, 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'MO_NR'),
('GW_EWS', 'GW_AUFSCHLUSS', 'Erdwärmesonden', 'EDIT', 1, 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'MO_NR'),
('GW_MP', 'GW_MESSPUNKT', 'Messpunkte', 'EDIT', 1, null, null),
('GW_PN', 'GW_PROBENAHMESTELLE', 'Probenahmestellen', 'EDIT', 1, null, null),
('GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MP_HOEHE', 'Messpunkthöhen', 'EDIT', 1, null, null),
('GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_FILTERSTRECKE', 'Filterstrecken', 'EDIT', 1, null, null),
('GW_ZUORD_MO_AQUIFER', 'GW_ZUORD_MO_AQUIFER', 'Aquifere', 'EDIT', 1, null, null),
('GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_MO_GWLEITER', 'Grundwasserleiter', 'EDIT', 1, null, null),
('GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO', 'Hydrogeologisches Profil', 'EDIT', 1, null, null),
('GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', 'Nutzungen', 'EDIT', 1, null, null),
('GW_ZUORD_EWS_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', 'Nutzungen der Erdwärmesonde', 'EDIT', 1, null, null),
('GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', 'Verfüllung', 'EDIT', 1, null, null),
('GW_ZUORD_DOK_MO', 'GW_DOKUMENT', 'Dokumente des Messorts', 'EDIT', 1, 'GW_ZUORD_DOK_MO', 'MO_NR'),
('GW_ZUORD_DOK_AU', 'GW_DOKUMENT', 'Dokumente des Aufschlusses', 'EDIT', 1, 'GW_ZUORD_DOK_AU', 'AU_NR'),
('GW_ZUORD_DOK_MP', 'GW_DOKUMENT', 'Dokumente des Messpunkts', 'EDIT', 1, 'GW_ZUORD_DOK_MP', 'MP_NR'),
('GW_ZUORD_DOK_PN', 'GW_DOKUMENT', 'Dokumente der Probenahmestelle', 'EDIT', 1, 'GW_ZUORD_DOK_PN', 'PN_NR'),
('GW_MESSREIHENKOPF', 'GW_MESSREIHENKOPF', 'Messreihen', 'EDIT', 1, null, null),
('GW_PARAMETERLISTE', 'GW_PARAMETERLISTE', 'Beauftragte Parameterlisten', 'EDIT', 1, null, null),
('GW_AUFTRAG', 'GW_AUFTRAG', 'Aufträge', 'READ', 1, null, null),
-- the views of the XDE files: what is saved and opened
('EXP_GW_MESSORT', 'GW_MESSORT', 'Messorte', 'DATA', 0, null, null),
('EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'GW_ZUORD_MESSORT_AUFSCHLUSS', 'Zuordnung Messort Aufschluss', 'DATA', 0, null, null),
('EXP_GW_AUFSCHLUSS', 'GW_AUFSCHLUSS', 'Aufschlüsse', 'DATA', 0, null, null),
('EXP_GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO', 'Hydrogeologisches Profil', 'DATA', 0, null, null),
('EXP_GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_HYDRO_LGRB', 'Hydrogeologisches Profil (LGRB)', 'DATA', 0, null, null),
('EXP_GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', 'Nutzungen', 'DATA', 0, null, null),
('EXP_GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', 'Verfüllung', 'DATA', 0, null, null),
('EXP_GW_MESSPUNKT', 'GW_MESSPUNKT', 'Messpunkte', 'DATA', 0, null, null),
('EXP_GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MP_HOEHE', 'Messpunkthöhen', 'DATA', 0, null, null),
('EXP_GW_PROBENAHMESTELLE_1', 'GW_PROBENAHMESTELLE', 'Probenahmestellen', 'DATA', 0, null, null),
('EXP_GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_FILTERSTRECKE', 'Filterstrecken', 'DATA', 0, null, null),
('EXP_GW_ZUORD_MO_AQUIFER', 'GW_ZUORD_MO_AQUIFER', 'Aquifere', 'DATA', 0, null, null),
('EXP_GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_MO_GWLEITER', 'Grundwasserleiter', 'DATA', 0, null, null),
('EXP_GW_ZUORD_DOK_MO', 'GW_ZUORD_DOK_MO', 'Dokumente des Messorts', 'DATA', 0, null, null),
('EXP_GW_ZUORD_DOK_AU', 'GW_ZUORD_DOK_AU', 'Dokumente des Aufschlusses', 'DATA', 0, null, null),
('EXP_GW_ZUORD_DOK_MP', 'GW_ZUORD_DOK_MP', 'Dokumente des Messpunkts', 'DATA', 0, null, null),
('EXP_GW_ZUORD_DOK_PN', 'GW_ZUORD_DOK_PN', 'Dokumente der Probenahmestelle', 'DATA', 0, null, null),
('EXP_GW_DOKUMENT', 'GW_DOKUMENT', 'Dokumente', 'DATA', 0, null, null),
('EXP_GW_PROBENAHME', 'GW_PROBENAHME', 'Probenahmen', 'DATA', 0, null, null),
('EXP_GW_MESSREIHENKOPF', 'GW_MESSREIHENKOPF', 'Messreihen', 'DATA', 0, null, null),
('EXP_GW_PARAMETERLISTE', 'GW_PARAMETERLISTE', 'Parameterlisten', 'DATA', 0, null, null),
('EXP_GW_ZUORD_PL_PARAMETER', 'GW_ZUORD_PL_PARAMETER', 'Parameter der Parameterliste', 'DATA', 0, null, null),
('EXP_GW_PARAMLISTE_EDITOR', 'GW_PARAMLISTE_EDITOR', 'Parameterlisten', 'DATA', 0, null, null),
('EXP_GW_ZUORD_PL_PARAM_EDITOR', 'GW_ZUORD_PL_PARAM_EDITOR', 'Parameter der Parameterliste', 'DATA', 0, null, null),
-- the views of the framework's own tables that it opens itself
('XCNF_TAB', 'XCNF_TAB', 'Reiter', 'XCNF', 0, null, null),
('XCNF_SELECT_CRITERIA', 'XCNF_SELECT_CRITERIA', 'Gespeicherte Suchkriterien', 'XCNF', 0, null, null),
('XCNF_VIEW_LAYOUT', 'XCNF_VIEW_LAYOUT', 'Layouts', 'XCNF', 0, null, null),
('XCNF_PROFILE', 'XCNF_PROFILE', 'Profile', 'XCNF', 0, null, null),
('XCNF_COLUMN', 'XCNF_COLUMN', 'Spalten', 'XCNF', 0, null, null),
('XCNF_IMPORT_PROBLEM', 'XCNF_IMPORT_PROBLEM', 'Importprobleme', 'XCNF', 0, null, null),
('XCNF_IMPORT_CHANGE', 'XCNF_IMPORT_CHANGE', 'Importänderungen', 'XCNF', 0, null, null),
('XCNF_ZT_EE', 'XCNF_ZT_EE', 'Spalten der Exportprofile', 'XCNF', 0, null, null),
('XF_RECOVERY', 'XF_RECOVERY', 'Gesicherte Formulare', 'XCNF', 0, null, null);

insert into SELDATOR_VIEW_DEF (VIEW_NAME, BASE_TABLE, VIEW_TITLE, KIND, TABBED_PANE, MODEL_TYPE, JOIN_SQL, JOIN_COLUMNS, WHERE_SQL) values
-- the orders: MO_NR_AUS and ANLASS_AUS fall back to MO_NR and ANLASS_IN in the file
('EXP_GW_AUFTRAG', 'GW_AUFTRAG', 'Aufträge', 'DATA', 0, 'de.priletia.uis.gwdb.xcnfext.editor.ExpGwAuftragModel', null, null, null),
-- measured values with the rules of their parameter
('GW_MESSWERT_GUETE', 'GW_MESSWERT_GUETE', 'Messwerte', 'EDIT', 1, null,
  'left join GW_PARAMETER P on P.PARAMETER_NR=T.PARAMETER_NR',
  'P.STANDARD_DIMENSION_NR,P.FAKTOR_STANDARD,P.ANZ_NACHKOMMASTELLEN,P.MESSTEMP_ERFORDERLICH,P.QUALITATIV,P.ERLAUBT_0,P.ERLAUBT_NEGATIV,P.OHNE_MESSWERT',
  null),
-- measured values with the Messort of their series
('EXP_GW_MESSWERT_GUETE', 'GW_MESSWERT_GUETE', 'Messwerte', 'DATA', 0, null,
  'join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=T.MESSREIHEN_ID', 'R.MESSORT_NR', null),
('EXP_GW_MESSWERT_MENGE', 'GW_MESSWERT_MENGE', 'Mengenmesswerte', 'DATA', 0, null,
  'join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=T.MESSREIHEN_ID', 'R.MESSORT_NR', null),
-- the samples with the number and name of their Messort, which the sampling protocol prints
('GW_PROBENAHME', 'GW_PROBENAHME', 'Probenahmen', 'EDIT', 1, null,
  'left join GW_MESSORT M on M.MO_NR=T.MO_NR', 'M.GW_NR_TEXT,M.LANGNAME', null),
-- quantity values with the parameter and unit of their series and the flags of their remark and
-- influence
('GW_MESSWERT_MENGE', 'GW_MESSWERT_MENGE', 'Mengenmesswerte', 'EDIT', 1, null,
  'left join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=T.MESSREIHEN_ID left join GW_PARAMETER P on P.PARAMETER_NR=R.MESSGROESSE_NR'
    || ' left join GW_HINWEIS H on H.HINWEIS_NR=T.HINWEIS_NR left join GW_BEEINFLUSSUNG B on B.BEEINFLUSSUNG_NR=T.BEEINFLUSSUNG_NR',
  'R.MESSGROESSE_NR PARAMETER_NR,R.DIMENSION_NR,P.ANZ_NACHKOMMASTELLEN,P.STANDARD_DIMENSION_NR,P.ERLAUBT_NEGATIV,'
    || 'H.OHNE_MESSWERT HINWEIS_OHNE_MESSWERT,B.OHNE_MESSWERT BEEINFLUSSUNG_OHNE_MESSWERT',
  null),
-- the hydrogeological profile of LGRB, which is fixed once its Aufschluss was taken over by LGRB
('GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_HYDRO_LGRB', 'Hydrogeologisches Profil (LGRB)', 'EDIT', 1, null,
  'left join GW_AUFSCHLUSS A on A.AU_NR=T.AU_NR', 'A.LGRB_UEBERNAHME_DATUM', null),
-- the parameters of a list with the name of their list
('GW_ZUORD_PL_PARAMETER', 'GW_ZUORD_PL_PARAMETER', 'Parameter der Parameterliste', 'EDIT', 1, null,
  'left join GW_PARAMETERLISTE L on L.PARLISTE_NR=T.PARLISTE_NR', 'L.NAME', null),
('GW_ZUORD_PL_PARAM_EDITOR', 'GW_ZUORD_PL_PARAM_EDITOR', 'Parameter der Parameterliste', 'EDIT', 1, null,
  'left join GW_PARAMLISTE_EDITOR E on E.PARLISTE_NR=L.PARLISTE_NR', 'E.NAME', null),
-- the samples without measured values, which the program shows before a file is saved
('GW_MESSORT_PROBEN_OHNE_MW', 'GW_PROBENAHME', 'Proben ohne Messwerte', 'READ', 0, null,
  'join GW_MESSORT M on M.MO_NR=T.MO_NR', 'M.GW_NR_TEXT,M.LANGNAME MO_LANGNAME',
  'not exists(select 1 from GW_MESSWERT_GUETE W where W.ANALYSEN_ID=T.ANALYSEN_ID)'),
-- the parameters that the orders of a sample's Messort commission (the parameter lists of its
-- orders), those of them without a measured value of the sample, and the sample's measured values
-- of parameters no order of their Messort commissions: the links PAR_BEAUFTRAGT, PAR_FEHLEND and
-- NICHT_BEAUFTRAGT of the samples, joined as EditorSQL.SQL_DELETE_NICHT_BEAUFTRAGT joins them
('GW_PAR_BEAUFTRAGT', 'GW_ZUORD_PL_PARAMETER', 'Beauftragte Parameter', 'READ', 0, null,
  'join GW_AUFTRAG A on A.PARLISTE_NR=T.PARLISTE_NR join GW_PROBENAHME P on P.MO_NR=nvl(A.MO_NR_AUS,A.MO_NR)',
  'P.ANALYSEN_ID', null),
('GW_PAR_FEHLEND', 'GW_ZUORD_PL_PARAMETER', 'Fehlende Messwerte', 'READ', 0, null,
  'join GW_AUFTRAG A on A.PARLISTE_NR=T.PARLISTE_NR join GW_PROBENAHME P on P.MO_NR=nvl(A.MO_NR_AUS,A.MO_NR)',
  'P.ANALYSEN_ID',
  'not exists(select 1 from GW_MESSWERT_GUETE W join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=W.MESSREIHEN_ID'
    || ' where W.ANALYSEN_ID=P.ANALYSEN_ID and R.MESSGROESSE_NR=T.PARAMETER_NR)'),
('GW_NICHT_BEAUFTRAGT', 'GW_MESSWERT_GUETE', 'Nicht beauftragte Messwerte', 'READ', 0, null,
  'join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=T.MESSREIHEN_ID', null,
  'not exists(select 1 from GW_ZUORD_PL_PARAMETER Z join GW_AUFTRAG A on Z.PARLISTE_NR=A.PARLISTE_NR'
    || ' where Z.PARAMETER_NR=R.MESSGROESSE_NR and nvl(A.MO_NR_AUS,A.MO_NR)=R.MESSORT_NR)');
-- the parameters of a list of the editor go by the synonym L, under which a new measured value reads
-- its parameter in the list selected in the Parameterlisten window
update SELDATOR_VIEW_DEF set SYN = 'L' where VIEW_NAME = 'GW_ZUORD_PL_PARAM_EDITOR';

-- the import profiles of the import wizard, kept in XCNF_PARAMETER (context imp); the wizard
-- restricts them by the synonym PARAM
insert into SELDATOR_VIEW_DEF (VIEW_NAME, BASE_TABLE, VIEW_TITLE, KIND, SYN, TABBED_PANE, WHERE_SQL) values
('XCNF_GENERIC_IMPORT_PROFILE', 'XCNF_PARAMETER', 'Importprofile', 'XCNF', 'PARAM', 0, 'PARAM.CONTEXT=''imp''');

-- the classes of the editor (de.priletia.uis.gwdb.xcnfext.editor) that the views run, named like the
-- views: models, validators, creators (the dialog view that asks for the values of the new row, then
-- the links whose details get a first row), updaters after storing and committing, command panels
-- with the buttons of the view, and the paster that pastes copied samples with their values; the
-- measured values take the missing parameters of a sample and the parameters of a parameter list
-- ("Fehlende Messwerte ergänzen" of the samples)
merge into SELDATOR_VIEW_DEF D using (values
  ('GW_MST_GESAMT', 'GwMstModel', null, 'GwMstValidator', 'GwMstCreator GW_MST_NEU GW_AU GW_MP GW_PN', 'GwMstUpdater', null, null, null),
  ('GW_MST_NEU', null, 'GwEditorViewPanel', 'GwMstNeuValidator', null, null, null, null, null),
  ('GW_MO_EWS', 'GwMoEWSModel', null, 'GwMoEWSValidator', 'GwEWSCreator GW_MO_EWS_NEU GW_EWS', null, null, null, null),
  ('GW_MO_EWS_NEU', null, 'GwEditorViewPanel', 'GwMoEWSNeuValidator', null, null, null, null, null),
  ('GW_EWS', 'GwEWSModel', null, 'GwEWSValidator', null, null, null, null, null),
  ('GW_AU', 'GwAuModel', null, 'GwAuValidator', null, null, null, null, null),
  ('GW_MP', 'GwMpModel', null, 'GwMpValidator', null, null, null, null, null),
  ('GW_PN', 'GwPnModel', null, 'GwPnValidator', null, null, null, null, null),
  ('GW_ZUORD_AU_NUTZUNG', 'GwZuordAuNutzungModel', null, null, null, null, null, null, null),
  ('GW_ZUORD_EWS_NUTZUNG', 'GwZuordAuNutzungModel', null, null, null, null, null, null, null),
  ('GW_ZUORD_AU_HYDRO_LGRB', 'GwZuordAuHydroLgrbModel', null, null, null, null, null, null, null),
  ('GW_ZUORD_DOK_MO', null, null, 'GwDokValidator', null, null, 'GwDokCmdPanel', null, null),
  ('GW_ZUORD_DOK_AU', null, null, 'GwDokValidator', null, null, 'GwDokCmdPanel', null, null),
  ('GW_ZUORD_DOK_MP', null, null, 'GwDokValidator', null, null, 'GwDokCmdPanel', null, null),
  ('GW_ZUORD_DOK_PN', null, null, 'GwDokValidator', null, null, 'GwDokCmdPanel', null, null),
  ('GW_PROBENAHME', 'GwProbenahmeModel', null, null, null, null, 'GwProbenahmeCmdPanel', 'GW_PROBENAHME',
    'GW_PROBENAHME {de.priletia.uis.gwdb.xcnfext.editor.GwProbenahmePaster GW_MESSWERT_GUETE}'),
  ('GW_MESSWERT_GUETE', 'GwGueteMesswertModel', null, null, null, 'GwMWGueteUpdater', 'GwMWGueteCmdPanel', null,
    'PAR_FEHLEND;GW_ZUORD_PL_PARAM_EDITOR'),
  ('GW_PAR_FEHLEND', null, null, null, null, null, null, 'PAR_FEHLEND', null),
  ('GW_MESSWERT_MENGE', 'GwMesswertMengeModel', null, null, null, null, null, null, null),
  ('GW_ZUORD_PL_PARAMETER', 'GwZuordPlParamModel', null, null, null, null, null, null, null),
  ('GW_ZUORD_PL_PARAM_EDITOR', 'GwZuordPlParamModel', null, null, null, null, null, 'GW_ZUORD_PL_PARAM_EDITOR', null),
  ('GW_AUFTRAG', 'ExpGwAuftragModel', 'GwEditorViewPanel', null, null, null, null, null, null),
  ('GW_MESSORT_PROBEN_OHNE_MW', null, 'GwEditorViewPanel', null, null, null, null, null, null)
) C(VIEW_NAME, MODEL_TYPE, PANEL_TYPE, VALIDATOR, CREATOR, UPDATER, CMD_PANEL_TYPE, COPY_DESC, PASTE_DESC)
on D.VIEW_NAME = C.VIEW_NAME
when matched then update set
  MODEL_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.MODEL_TYPE,
  PANEL_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.PANEL_TYPE,
  VALIDATOR = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.VALIDATOR,
  CREATOR = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.CREATOR,
  UPDATER = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.UPDATER,
  CMD_PANEL_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.' || C.CMD_PANEL_TYPE,
  COPY_DESC = C.COPY_DESC,
  PASTE_DESC = C.PASTE_DESC;

-- the views into which a user enters rows take them from a file as well: the import wizard of the
-- context menu (MergeViewImporterWizard) merges the rows of the file into the view, which saves
-- them like rows entered; the wizard reads the state of each row (inserted, updated, deleted) from
-- a column of its own, IMPORT_ZUSTAND, which no table holds and the view does not show
update SELDATOR_VIEW_DEF set IMPORT_ROWS = 'x' where VIEW_NAME in ('GW_MST_GESAMT', 'GW_MO_EWS', 'GW_PROBENAHME',
  'GW_MESSWERT_GUETE', 'GW_MESSWERT_MENGE', 'GW_PARAMLISTE_EDITOR', 'GW_ZUORD_PL_PARAM_EDITOR');

-- the query of each view: the table's columns in their order, then the assigned master key, the
-- joined columns and the import state
insert into XCNF_VIEW (VIEW_NAME, RELEVANT_NR, VIEW_TITLE, SHORT_TITLE, VQ1, CONTAINS_WHERE, VIEW_ORDER,
    PANEL_TYPE, VALIDATOR, CREATOR, UPDATER, CMD_PANEL_TYPE, COPY_DESC, PASTE_DESC,
    MODEL_TYPE, MODEL_PARAMS, INSERT_STATEMENTS, DELETE_STATEMENTS, VIEW_TABLE, TABBED_PANE, DELETE_ALLOWED, STD_BUTTONS,
    SELECT_BUTTON, EXPORT_BUTTON, SORT_BUTTON, INSERT_BUTTON, DELETE_BUTTON, REFRESH_BUTTON, SAVE_BUTTON,
    CONFIG_TABLE, CONFIG_FILTER, SAVE_LAYOUT, VIEW_KEYS, SAVE_ACTION, PASTE_BUTTON, IMPORT_BUTTON, IMPORT_ACTION,
    COLUMN_OPTIMIZED)
select D.VIEW_NAME, 22, D.VIEW_TITLE, D.VIEW_TITLE,
    'select '
      || (select listagg(D.SYN || '.' || C.COLUMN_NAME, ',') within group (order by C.ORDINAL_POSITION)
          from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE)
      || case when D.ASSIGN_TABLE is not null then ',Z.' || D.ASSIGN_COLUMN else '' end
      || case when D.JOIN_COLUMNS is not null then ',' || D.JOIN_COLUMNS else '' end
      || case when D.IMPORT_ROWS is not null then ',cast(null as varchar(10)) IMPORT_ZUSTAND' else '' end
      || ' from ' || D.BASE_TABLE || ' ' || D.SYN
      || case when D.ASSIGN_TABLE is not null
           then ' join ' || D.ASSIGN_TABLE || ' Z on Z.' || P.COLUMN_NAME || '=' || D.SYN || '.' || P.COLUMN_NAME else '' end
      || case when D.JOIN_SQL is not null then ' ' || D.JOIN_SQL else '' end
      || case when D.WHERE_SQL is not null then ' where ' || D.WHERE_SQL else '' end,
    case when D.WHERE_SQL is not null then 'x' end,
    (select listagg(D.SYN || '.' || K.COLUMN_NAME, ',') within group (order by K.ORDINAL_POSITION)
       from SELDATOR_PK_COLUMN K where K.TABLE_NAME = D.BASE_TABLE),
    D.PANEL_TYPE, D.VALIDATOR, D.CREATOR, D.UPDATER, D.CMD_PANEL_TYPE, D.COPY_DESC, D.PASTE_DESC,
    -- a model class with a configurable constructor is named by its configuration
    D.MODEL_TYPE,
    case when D.MODEL_TYPE is not null then '{"className":"' || D.MODEL_TYPE || '","classConfig":{}}' end,
    -- an assigned row is inserted into its table and then assigned, and deleted the other way round
    case when D.ASSIGN_TABLE is not null then
      'insert into ' || D.BASE_TABLE || '('
        || (select listagg(C.COLUMN_NAME, ',') within group (order by C.ORDINAL_POSITION)
            from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE)
        || ')values('
        || (select listagg('%' || C.COLUMN_NAME || '%', ',') within group (order by C.ORDINAL_POSITION)
            from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE)
        || ');insert into ' || D.ASSIGN_TABLE || '(' || D.ASSIGN_COLUMN || ',' || P.COLUMN_NAME || ')values(%'
        || D.ASSIGN_COLUMN || '%,%' || P.COLUMN_NAME || '%)' end,
    case when D.ASSIGN_TABLE is not null then
      'delete from ' || D.ASSIGN_TABLE || ' where ' || D.ASSIGN_COLUMN || '=%' || D.ASSIGN_COLUMN || '% and '
        || P.COLUMN_NAME || '=%' || P.COLUMN_NAME || '%;delete from ' || D.BASE_TABLE || ' where '
        || P.COLUMN_NAME || '=%' || P.COLUMN_NAME || '%' end,
    'x', D.TABBED_PANE, case when D.KIND <> 'READ' then 'x' end, 'x',
    1, 1, 1,
    case when D.KIND = 'READ' then 0 else 1 end,
    case when D.KIND = 'READ' then 0 else 1 end,
    1,
    case when D.KIND = 'READ' then 0 else 1 end,
    -- the table can be configured and its layout saved; in the views that are shown, the criteria
    -- of the search are configured as well (CONFIG_FILTER switches on CONFIG_SELECT)
    1, case when D.KIND in ('EDIT', 'READ') then 1 else 0 end, 1,
    -- the key columns find the rows of imported data; views that write offer the save action
    (select listagg(K.COLUMN_NAME, ',') within group (order by K.ORDINAL_POSITION)
       from SELDATOR_PK_COLUMN K where K.TABLE_NAME = D.BASE_TABLE),
    case when D.KIND <> 'READ' then 'x' end,
    -- a view with a paste description takes copied rows
    case when D.PASTE_DESC is not null then 1 else 0 end,
    case when D.IMPORT_ROWS is not null then 1 else 0 end,
    case when D.IMPORT_ROWS is not null
      then '{"className":"xcnf.core.view.importer.wizard.MergeViewImporterWizard","classConfig":{}}' end,
    -- the columns of the views that are shown are sized to their contents on request
    case when D.KIND in ('EDIT', 'READ') then 1 else 0 end
from SELDATOR_VIEW_DEF D
left join SELDATOR_PK_COLUMN P on D.ASSIGN_TABLE is not null and P.TABLE_NAME = D.BASE_TABLE;

-- the columns of each view's table, in the order of the query; the primary key columns are the
-- key (AP_NR), and a single key of an editor view gets a new negative value in new rows
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE,
    DATA_SIZE, DATA_PRECISION, DATA_SCALE, NOT_NULL, INIT_TYPE, IMPORTABLE, AP_NR)
select D.VIEW_NAME, C.COLUMN_NAME, C.ORDINAL_POSITION - 1, upper(left(C.COLUMN_NAME, 1)) || lower(replace(substring(C.COLUMN_NAME, 2), '_', ' ')),
    C.COLUMN_NAME, D.SYN,
    case C.DATA_TYPE when 'BIGINT' then -5 when 'INTEGER' then 4 when 'DOUBLE PRECISION' then 8
      when 'DATE' then 91 when 'TIMESTAMP' then 93 when 'CHARACTER LARGE OBJECT' then 2005
      when 'BINARY LARGE OBJECT' then 2004 else 12 end,
    case when C.DATA_TYPE = 'CHARACTER VARYING' then C.CHARACTER_MAXIMUM_LENGTH end,
    case when C.DATA_TYPE in ('BIGINT', 'INTEGER') then C.NUMERIC_PRECISION end,
    case when C.DATA_TYPE in ('BIGINT', 'INTEGER') then 0 end,
    case when C.IS_NULLABLE = 'NO' then 'x' end,
    case when D.KIND = 'EDIT' and K.ORDINAL_POSITION is not null and C.DATA_TYPE = 'BIGINT'
           and (select count(*) from INFORMATION_SCHEMA.KEY_COLUMN_USAGE K2
                where K2.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA and K2.CONSTRAINT_NAME = K.CONSTRAINT_NAME) = 1
         then 'de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator' end,
    'x', K.ORDINAL_POSITION
from SELDATOR_VIEW_DEF D
join INFORMATION_SCHEMA.COLUMNS C on C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE
left join SELDATOR_PK_COLUMN K
  on K.TABLE_SCHEMA = C.TABLE_SCHEMA and K.TABLE_NAME = C.TABLE_NAME and K.COLUMN_NAME = C.COLUMN_NAME;

-- the master key of an assigned row, set by the link from the master
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE, IMPORTABLE)
select D.VIEW_NAME, D.ASSIGN_COLUMN,
    (select count(*) from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE),
    upper(left(D.ASSIGN_COLUMN, 1)) || lower(replace(substring(D.ASSIGN_COLUMN, 2), '_', ' ')), D.ASSIGN_COLUMN, 'Z', -5, 'x'
from SELDATOR_VIEW_DEF D where D.ASSIGN_TABLE is not null;

-- the joined columns, after the table's columns
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE)
select D.VIEW_NAME, J.COLUMN_NAME,
    (select count(*) from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = D.BASE_TABLE)
      + J.POS, J.COLUMN_LABEL, J.DB_COLUMN, J.TABLE_SYN, J.SQL_TYPE
from SELDATOR_VIEW_DEF D join (values
  ('GW_MESSWERT_GUETE', 0, 'STANDARD_DIMENSION_NR', 'Standard-Dimension', 'STANDARD_DIMENSION_NR', 'P', 4),
  ('GW_MESSWERT_GUETE', 1, 'FAKTOR_STANDARD', 'Faktor Standard', 'FAKTOR_STANDARD', 'P', 8),
  ('GW_MESSWERT_GUETE', 2, 'ANZ_NACHKOMMASTELLEN', 'Nachkommastellen', 'ANZ_NACHKOMMASTELLEN', 'P', 4),
  ('GW_MESSWERT_GUETE', 3, 'MESSTEMP_ERFORDERLICH', 'Messtemperatur erforderlich', 'MESSTEMP_ERFORDERLICH', 'P', 4),
  ('GW_MESSWERT_GUETE', 4, 'QUALITATIV', 'Qualitativ', 'QUALITATIV', 'P', 4),
  ('GW_MESSWERT_GUETE', 5, 'ERLAUBT_0', '0 erlaubt', 'ERLAUBT_0', 'P', 4),
  ('GW_MESSWERT_GUETE', 6, 'ERLAUBT_NEGATIV', 'Negativ erlaubt', 'ERLAUBT_NEGATIV', 'P', 4),
  ('GW_MESSWERT_GUETE', 7, 'OHNE_MESSWERT', 'Ohne Messwert', 'OHNE_MESSWERT', 'P', 4),
  ('GW_PROBENAHME', 0, 'GW_NR_TEXT', 'Messstelle', 'GW_NR_TEXT', 'M', 12),
  ('GW_PROBENAHME', 1, 'LANGNAME', 'Name der Messstelle', 'LANGNAME', 'M', 12),
  ('GW_MESSWERT_MENGE', 0, 'PARAMETER_NR', 'Parameter', 'MESSGROESSE_NR', 'R', 4),
  ('GW_MESSWERT_MENGE', 1, 'DIMENSION_NR', 'Dimension', 'DIMENSION_NR', 'R', 4),
  ('GW_MESSWERT_MENGE', 2, 'ANZ_NACHKOMMASTELLEN', 'Nachkommastellen', 'ANZ_NACHKOMMASTELLEN', 'P', 4),
  ('GW_MESSWERT_MENGE', 3, 'STANDARD_DIMENSION_NR', 'Standard-Dimension', 'STANDARD_DIMENSION_NR', 'P', 4),
  ('GW_MESSWERT_MENGE', 4, 'ERLAUBT_NEGATIV', 'Negativ erlaubt', 'ERLAUBT_NEGATIV', 'P', 4),
  ('GW_MESSWERT_MENGE', 5, 'HINWEIS_OHNE_MESSWERT', 'Hinweis ohne Messwert', 'OHNE_MESSWERT', 'H', 4),
  ('GW_MESSWERT_MENGE', 6, 'BEEINFLUSSUNG_OHNE_MESSWERT', 'Beeinflussung ohne Messwert', 'OHNE_MESSWERT', 'B', 4),
  ('GW_ZUORD_AU_HYDRO_LGRB', 0, 'LGRB_UEBERNAHME_DATUM', 'LGRB-Übernahme', 'LGRB_UEBERNAHME_DATUM', 'A', 91),
  ('GW_ZUORD_PL_PARAMETER', 0, 'NAME', 'Parameterliste', 'NAME', 'L', 12),
  ('GW_ZUORD_PL_PARAM_EDITOR', 0, 'NAME', 'Parameterliste', 'NAME', 'E', 12),
  ('EXP_GW_MESSWERT_GUETE', 0, 'MESSORT_NR', 'Messort Nr', 'MESSORT_NR', 'R', -5),
  ('EXP_GW_MESSWERT_MENGE', 0, 'MESSORT_NR', 'Messort Nr', 'MESSORT_NR', 'R', -5),
  ('GW_MESSORT_PROBEN_OHNE_MW', 0, 'GW_NR_TEXT', 'Messstelle', 'GW_NR_TEXT', 'M', 12),
  ('GW_MESSORT_PROBEN_OHNE_MW', 1, 'MO_LANGNAME', 'Name der Messstelle', 'LANGNAME', 'M', 12),
  ('GW_PAR_BEAUFTRAGT', 0, 'ANALYSEN_ID', 'Analysen-ID', 'ANALYSEN_ID', 'P', -5),
  ('GW_PAR_FEHLEND', 0, 'ANALYSEN_ID', 'Analysen-ID', 'ANALYSEN_ID', 'P', -5)
) J(VIEW_NAME, POS, COLUMN_NAME, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE) on J.VIEW_NAME = D.VIEW_NAME;

-- the state of an imported row, last; dependent, so that the exports leave it out
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, COLUMN_EXPRESSION, SQL_TYPE, DATA_TYPE, DEPENDENT)
select D.VIEW_NAME, 'IMPORT_ZUSTAND', (select count(*) from XCNF_COLUMN C where C.VIEW_NAME = D.VIEW_NAME), 'Importzustand',
    'cast(null as varchar(10))', 12, 'State', 'x'
from SELDATOR_VIEW_DEF D where D.IMPORT_ROWS is not null;

-- the dialogs of the creators ask only for the name, the kind and the location of the new Messort;
-- its key comes from the view that inserts it
delete from XCNF_COLUMN where VIEW_NAME in ('GW_MST_NEU', 'GW_MO_EWS_NEU') and COLUMN_NAME not in ('LANGNAME',
  'RECHTSWERT', 'HOCHWERT', 'LAENGE_GRAD', 'LAENGE_MIN', 'LAENGE_SEK', 'BREITE_GRAD', 'BREITE_MIN', 'BREITE_SEK')
  and (VIEW_NAME = 'GW_MO_EWS_NEU' or COLUMN_NAME not in ('GW_NR_TEXT', 'MO_TOPOLOGIE_NR'));
update XCNF_COLUMN C set COLUMN_INDEX = (select count(*) from XCNF_COLUMN P
  where P.VIEW_NAME = C.VIEW_NAME and P.COLUMN_INDEX < C.COLUMN_INDEX)
where VIEW_NAME in ('GW_MST_NEU', 'GW_MO_EWS_NEU');
-- a dialog shows the mask of its one row without table and buttons
update XCNF_VIEW V set VIEW_KEYS = null, VIEW_ORDER = null, VIEW_TABLE = null, STD_BUTTONS = null, SAVE_ACTION = null,
  SELECT_BUTTON = 0, EXPORT_BUTTON = 0, SORT_BUTTON = 0, INSERT_BUTTON = 0, DELETE_BUTTON = 0, REFRESH_BUTTON = 0,
  SAVE_BUTTON = 0, CONFIG_TABLE = 0, CONFIG_FILTER = 0, SAVE_LAYOUT = 0, COLUMN_OPTIMIZED = 0,
  VQ1 = 'select ' || (select listagg('T.' || C.COLUMN_NAME, ',') within group (order by C.COLUMN_INDEX)
    from XCNF_COLUMN C where C.VIEW_NAME = V.VIEW_NAME) || ' from GW_MESSORT T'
where VIEW_NAME in ('GW_MST_NEU', 'GW_MO_EWS_NEU');

-- the rights on the columns for every profile (0): keys are written in new rows only, the
-- generated keys, the columns of other tables and the import state are not edited, read-only views
-- write nothing
insert into XCNF_COLUMN_CAP (VIEW_NAME, COLUMN_NAME, PROFILE_NR, SELECTABLE, READABLE, EDITABLE, WRITEABLE)
select C.VIEW_NAME, C.COLUMN_NAME, 0, 'x', 'x',
    case when D.KIND = 'READ' or C.TABLE_SYN <> D.SYN or C.INIT_TYPE is not null or C.DB_COLUMN is null then 0
         when C.AP_NR > 0 then 1 else 2 end,
    case when D.KIND = 'READ' or C.TABLE_SYN <> D.SYN or C.DB_COLUMN is null then 0
         when C.AP_NR > 0 then 1 else 2 end
from XCNF_COLUMN C join SELDATOR_VIEW_DEF D on D.VIEW_NAME = C.VIEW_NAME;

-- the classes of the editor for single columns: the flags of a parameter, remark, influence or
-- sample are booleans; the measured value is shown with the decimals of its parameter in its standard unit;
-- a point of time of a sample or value may not lie in the future; coordinates are required while
-- the geographic ones are missing; a document's author is the user, and the point of time of a new
-- single value of a water level or discharge series is the Monday after the one before
update XCNF_COLUMN set DATA_TYPE = 'Boolean'
where VIEW_NAME in ('GW_MESSWERT_GUETE', 'GW_MESSWERT_MENGE')
  and COLUMN_NAME in ('MESSTEMP_ERFORDERLICH', 'QUALITATIV', 'ERLAUBT_0', 'ERLAUBT_NEGATIV', 'OHNE_MESSWERT',
    'HINWEIS_OHNE_MESSWERT', 'BEEINFLUSSUNG_OHNE_MESSWERT')
   or VIEW_NAME = 'GW_PROBENAHME' and COLUMN_NAME in ('PUMPE_DAUERBETRIEB', 'ABPUMP_QS_NICHT_FESTSTELLBAR');
update XCNF_COLUMN
set TYPE_PARAMS = '{rde.priletia.uis.gwdb.xcnfext.editor.MesswertDoubleRenderer ANZ_NACHKOMMASTELLEN, DIMENSION_NR, STANDARD_DIMENSION_NR}'
where VIEW_NAME in ('GW_MESSWERT_GUETE', 'GW_MESSWERT_MENGE') and COLUMN_NAME = 'MESSWERT';
update XCNF_COLUMN set TYPE_PARAMS = '{vde.priletia.uis.gwdb.xcnfext.editor.DateValueChecker}'
where VIEW_NAME = 'GW_PROBENAHME' and COLUMN_NAME = 'PROBENAHME_ZEITPUNKT'
   or VIEW_NAME = 'GW_MESSWERT_MENGE' and COLUMN_NAME = 'DATZEIT';
update XCNF_COLUMN set TYPE_PARAMS = '{nde.priletia.uis.gwdb.xcnfext.editor.RWHWNotNullChecker LAENGE_GRAD BREITE_GRAD}'
where VIEW_NAME in ('GW_MST_GESAMT', 'GW_MST_NEU', 'GW_MO_EWS', 'GW_MO_EWS_NEU') and COLUMN_NAME in ('RECHTSWERT', 'HOCHWERT');
update XCNF_COLUMN set INIT_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.UserNameValueGenerator'
where VIEW_NAME in ('GW_ZUORD_DOK_MO', 'GW_ZUORD_DOK_AU', 'GW_ZUORD_DOK_MP', 'GW_ZUORD_DOK_PN') and COLUMN_NAME = 'AUTOR';
update XCNF_COLUMN set INIT_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.NextMondayValueGenerator'
where VIEW_NAME = 'GW_MESSWERT_MENGE' and COLUMN_NAME = 'DATZEIT';

-- a new measured value of a sample belongs to a new series, whose key is made like the keys of the
-- other new rows: the view writes the series of the value's parameter at the sample's Messort
-- first, unless the value comes with the key of a series that exists
update XCNF_COLUMN set INIT_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator'
where VIEW_NAME = 'GW_MESSWERT_GUETE' and COLUMN_NAME = 'MESSREIHEN_ID';
update XCNF_VIEW set INSERT_STATEMENTS = 'insert into GW_MESSREIHENKOPF(MESSREIHEN_ID,MESSORT_NR,MESSGROESSE_NR,DIMENSION_NR)'
    || ' select %MESSREIHEN_ID%,P.MO_NR,%PARAMETER_NR%,%DIMENSION_NR% from GW_PROBENAHME P where P.ANALYSEN_ID=%ANALYSEN_ID%'
    || ' and not exists(select 1 from GW_MESSREIHENKOPF R where R.MESSREIHEN_ID=%MESSREIHEN_ID%);insert into GW_MESSWERT_GUETE('
    || (select listagg(C.COLUMN_NAME, ',') within group (order by C.ORDINAL_POSITION)
        from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = 'GW_MESSWERT_GUETE')
    || ')values('
    || (select listagg('%' || C.COLUMN_NAME || '%', ',') within group (order by C.ORDINAL_POSITION)
        from INFORMATION_SCHEMA.COLUMNS C where C.TABLE_SCHEMA = 'PUBLIC' and C.TABLE_NAME = 'GW_MESSWERT_GUETE')
    || ')'
where VIEW_NAME = 'GW_MESSWERT_GUETE';

-- the rows of a Messort, Aufschluss or Messpunkt that repeat with other values, and the samples, are
-- inserted as copies of the selected row ("Kopie einfügen") with a key of their own
update XCNF_VIEW V set INSERT_COPY = 1, DUP_COLUMNS = (select C.COLUMN_NAME from XCNF_COLUMN C
    where C.VIEW_NAME = V.VIEW_NAME and C.INIT_TYPE = 'de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator')
where VIEW_NAME in ('GW_PROBENAHME', 'GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_AQUIFER',
  'GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_EWS_NUTZUNG',
  'GW_ZUORD_AU_VERFUELLUNG');

-- the rights on the views for every profile (0), and their layout for all contexts; the views that
-- are shown configure no filter (CONFIG_FILTER), since they have no filter panel, which a filter
-- model would need and the models of the editor are not
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, SELECT_RIGHT, UPDATE_RIGHT,
    DELETE_RIGHT, IMPORT_RIGHT, EXPORT_RIGHT, C_TABLE_RIGHT, C_FILTER_RIGHT, LAYOUT_RIGHT)
select D.VIEW_NAME, 0, 'x',
    case when D.KIND <> 'READ' then 'x' end,
    case when D.KIND <> 'READ' then 'x' end,
    'x',
    case when D.KIND <> 'READ' then 'x' end,
    case when D.KIND <> 'READ' then 'x' end,
    case when D.KIND <> 'READ' then 'x' end,
    'x', 'x', case when D.KIND not in ('EDIT', 'READ') then 'x' end, 'x'
from SELDATOR_VIEW_DEF D;

-- the mask of an editor view: one tab with its columns in their order (CnfMaskPane with the
-- columns of its tab, "$s")
insert into XCNF_TAB (VIEW_NAME, FILTER_VALUE, MASK_PANE, PANE_POSITION, PANE_TYPE, PANE_PARAMS)
select D.VIEW_NAME, 1, 'Allgemein', 0, 'xcnf.core.view.form.pane.CnfMaskPane', '[ $s ]'
from SELDATOR_VIEW_DEF D where D.TABBED_PANE = 1;
update XCNF_COLUMN C set MASK_PANE = 'Allgemein', MASK_POSITION = C.COLUMN_INDEX
where exists(select 1 from SELDATOR_VIEW_DEF D where D.VIEW_NAME = C.VIEW_NAME and D.TABBED_PANE = 1)
  and C.DB_COLUMN is not null;

-- the table shows every column of the view but the import state in the order of the query
insert into XCNF_VIEW_LAYOUT (VIEW_NAME, PROFILE_NR, CONTEXT, COLUMN_LAYOUT)
select D.VIEW_NAME, 0, '*',
    (select listagg(C.COLUMN_NAME || ' ' || C.COLUMN_INDEX || ' 100', ' ') within group (order by C.COLUMN_INDEX)
     from XCNF_COLUMN C where C.VIEW_NAME = D.VIEW_NAME and C.DB_COLUMN is not null)
from SELDATOR_VIEW_DEF D;

drop view SELDATOR_PK_COLUMN;
drop table SELDATOR_VIEW_DEF;

-- The links: tabs of the editor views (PANE_POS), the entry link EXPORT from each view the
-- program saves to the view its file starts with, and the links of the XDE files, which are
-- named like their detail views. LINK_TYPE 2 shows the detail rows of the selected master rows.
insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, BUTTON_LABEL, PANE_POS, LINK_TYPE, DETAIL_TITLE) values
('GW_MST_GESAMT', 'GW_AU', 'GW_AU', 'Aufschlüsse', 0, 2, 'Aufschlüsse'),
('GW_MST_GESAMT', 'GW_MP', 'GW_MP', 'Messpunkte', 1, 2, 'Messpunkte'),
('GW_MST_GESAMT', 'GW_PN', 'GW_PN', 'Probenahmestellen', 2, 2, 'Probenahmestellen'),
('GW_MST_GESAMT', 'GW_ZUORD_MO_FILTERSTRECKE', 'GW_ZUORD_MO_FILTERSTRECKE', 'Filterstrecken', 3, 2, 'Filterstrecken'),
('GW_MST_GESAMT', 'GW_ZUORD_MO_AQUIFER', 'GW_ZUORD_MO_AQUIFER', 'Aquifere', 4, 2, 'Aquifere'),
('GW_MST_GESAMT', 'GW_ZUORD_MO_GWLEITER', 'GW_ZUORD_MO_GWLEITER', 'Grundwasserleiter', 5, 2, 'Grundwasserleiter'),
('GW_MST_GESAMT', 'GW_ZUORD_DOK_MO', 'GW_ZUORD_DOK_MO', 'Dokumente', 6, 2, 'Dokumente'),
('GW_MST_GESAMT', 'EXPORT', 'EXP_GW_MESSORT', null, null, 2, null),
('GW_AU', 'GW_ZUORD_AU_HYDRO', 'GW_ZUORD_AU_HYDRO', 'Hydrogeologisches Profil', 0, 2, 'Hydrogeologisches Profil'),
('GW_AU', 'GW_ZUORD_AU_NUTZUNG', 'GW_ZUORD_AU_NUTZUNG', 'Nutzungen', 1, 2, 'Nutzungen'),
('GW_AU', 'GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', 'Verfüllung', 2, 2, 'Verfüllung'),
('GW_AU', 'GW_ZUORD_DOK_AU', 'GW_ZUORD_DOK_AU', 'Dokumente', 3, 2, 'Dokumente'),
('GW_MP', 'GW_ZUORD_MP_HOEHE', 'GW_ZUORD_MP_HOEHE', 'Höhen', 0, 2, 'Höhen'),
('GW_MP', 'GW_ZUORD_DOK_MP', 'GW_ZUORD_DOK_MP', 'Dokumente', 1, 2, 'Dokumente'),
('GW_PN', 'GW_ZUORD_DOK_PN', 'GW_ZUORD_DOK_PN', 'Dokumente', 0, 2, 'Dokumente'),
('GW_MO_EWS', 'GW_EWS', 'GW_EWS', 'Erdwärmesonden', 0, 2, 'Erdwärmesonden'),
('GW_MO_EWS', 'GW_ZUORD_DOK_MO', 'GW_ZUORD_DOK_MO', 'Dokumente', 1, 2, 'Dokumente'),
('GW_MO_EWS', 'EXPORT', 'EXP_GW_MESSORT', null, null, 2, null),
('GW_EWS', 'GW_ZUORD_EWS_NUTZUNG', 'GW_ZUORD_EWS_NUTZUNG', 'Nutzungen', 0, 2, 'Nutzungen'),
('GW_EWS', 'GW_ZUORD_AU_VERFUELLUNG', 'GW_ZUORD_AU_VERFUELLUNG', 'Verfüllung', 1, 2, 'Verfüllung'),
('GW_EWS', 'GW_ZUORD_AU_HYDRO_LGRB', 'GW_ZUORD_AU_HYDRO_LGRB', 'Hydrogeologisches Profil (LGRB)', 2, 2, 'Hydrogeologisches Profil (LGRB)'),
('GW_MO', 'GW_PROBENAHME', 'GW_PROBENAHME', 'Probenahmen', 0, 2, 'Probenahmen'),
('GW_MO', 'GW_MESSREIHENKOPF', 'GW_MESSREIHENKOPF', 'Messreihen', 1, 2, 'Messreihen'),
('GW_MO', 'GW_AUFTRAG', 'GW_AUFTRAG', 'Aufträge', 2, 2, 'Aufträge'),
('GW_MO', 'EXPORT', 'EXP_GW_MESSORT', null, null, 2, null),
('GW_PROBENAHME', 'GW_MESSWERT_GUETE', 'GW_MESSWERT_GUETE', 'Messwerte', 0, 2, 'Messwerte'),
('GW_PROBENAHME', 'PAR_BEAUFTRAGT', 'GW_PAR_BEAUFTRAGT', 'Beauftragte Parameter', 1, 2, 'Beauftragte Parameter'),
('GW_PROBENAHME', 'PAR_FEHLEND', 'GW_PAR_FEHLEND', 'Fehlende Messwerte', 2, 2, 'Fehlende Messwerte'),
('GW_PROBENAHME', 'NICHT_BEAUFTRAGT', 'GW_NICHT_BEAUFTRAGT', 'Nicht beauftragte Messwerte', 3, 2, 'Nicht beauftragte Messwerte'),
('GW_MESSREIHENKOPF', 'GW_MESSWERT_MENGE', 'GW_MESSWERT_MENGE', 'Mengenmesswerte', 0, 2, 'Mengenmesswerte'),
('GW_PARAMLISTE_EDITOR', 'PAR', 'GW_ZUORD_PL_PARAM_EDITOR', 'Parameter', 0, 2, 'Parameter'),
('GW_PARAMLISTE_EDITOR', 'EXPORT', 'EXP_GW_PARAMLISTE_EDITOR', null, null, 2, null),
('GW_PARAMETERLISTE', 'PAR', 'GW_ZUORD_PL_PARAMETER', 'Parameter', 0, 2, 'Parameter'),
('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_FILTERSTRECKE', 'EXP_GW_ZUORD_MO_FILTERSTRECKE', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_AQUIFER', 'EXP_GW_ZUORD_MO_AQUIFER', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MO_GWLEITER', 'EXP_GW_ZUORD_MO_GWLEITER', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_MESSPUNKT', 'EXP_GW_MESSPUNKT', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_PROBENAHMESTELLE_1', 'EXP_GW_PROBENAHMESTELLE_1', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_ZUORD_DOK_MO', 'EXP_GW_ZUORD_DOK_MO', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_PROBENAHME', 'EXP_GW_PROBENAHME', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_MESSREIHENKOPF', 'EXP_GW_MESSREIHENKOPF', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_GUETE', 'EXP_GW_MESSWERT_GUETE', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_MENGE', 'EXP_GW_MESSWERT_MENGE', null, null, 2, null),
('EXP_GW_MESSORT', 'EXP_GW_AUFTRAG', 'EXP_GW_AUFTRAG', null, null, 2, null),
('EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'EXP_GW_AUFSCHLUSS', 'EXP_GW_AUFSCHLUSS', null, null, 2, null),
('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_HYDRO', 'EXP_GW_ZUORD_AU_HYDRO', null, null, 2, null),
('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_HYDRO_LGRB', 'EXP_GW_ZUORD_AU_HYDRO_LGRB', null, null, 2, null),
('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_NUTZUNG', 'EXP_GW_ZUORD_AU_NUTZUNG', null, null, 2, null),
('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_AU_VERFUELLUNG', 'EXP_GW_ZUORD_AU_VERFUELLUNG', null, null, 2, null),
('EXP_GW_AUFSCHLUSS', 'EXP_GW_ZUORD_DOK_AU', 'EXP_GW_ZUORD_DOK_AU', null, null, 2, null),
('EXP_GW_MESSPUNKT', 'EXP_GW_ZUORD_MP_HOEHE', 'EXP_GW_ZUORD_MP_HOEHE', null, null, 2, null),
('EXP_GW_MESSPUNKT', 'EXP_GW_ZUORD_DOK_MP', 'EXP_GW_ZUORD_DOK_MP', null, null, 2, null),
('EXP_GW_PROBENAHMESTELLE_1', 'EXP_GW_ZUORD_DOK_PN', 'EXP_GW_ZUORD_DOK_PN', null, null, 2, null),
('EXP_GW_ZUORD_DOK_MO', 'EXP_GW_DOKUMENT', 'EXP_GW_DOKUMENT', null, null, 2, null),
('EXP_GW_ZUORD_DOK_AU', 'EXP_GW_DOKUMENT', 'EXP_GW_DOKUMENT', null, null, 2, null),
('EXP_GW_ZUORD_DOK_MP', 'EXP_GW_DOKUMENT', 'EXP_GW_DOKUMENT', null, null, 2, null),
('EXP_GW_ZUORD_DOK_PN', 'EXP_GW_DOKUMENT', 'EXP_GW_DOKUMENT', null, null, 2, null),
('EXP_GW_AUFTRAG', 'EXP_GW_MESSORT', 'EXP_GW_MESSORT', null, null, 2, null),
('EXP_GW_AUFTRAG', 'EXP_GW_PARAMETERLISTE', 'EXP_GW_PARAMETERLISTE', null, null, 2, null),
('EXP_GW_PARAMETERLISTE', 'PAR', 'EXP_GW_ZUORD_PL_PARAMETER', null, null, 2, null),
('EXP_GW_PARAMLISTE_EDITOR', 'EXP_GW_ZUORD_PL_PARAM_EDITOR', 'EXP_GW_ZUORD_PL_PARAM_EDITOR', null, null, 2, null);

-- the detail views of the links with a position are tabs of the master's mask, after its columns;
-- the pane and the search dialog read the link name from the parameters
insert into XCNF_TAB (VIEW_NAME, FILTER_VALUE, MASK_PANE, PANE_POSITION, PANE_TYPE, PANE_SPEC, PANE_PARAMS)
select L.MASTER_VIEW, 1, L.BUTTON_LABEL, L.PANE_POS + 1, 'xcnf.core.view.form.pane.SimpleLinkPane', L.LINK_NAME, L.LINK_NAME
from XCNF_LINK L where L.PANE_POS is not null;

-- the tabs open their details in a window of their own from the context menu as well, but for the
-- orders of a sample, which only files of orders enable; their masters handle the links without
-- buttons of their own (DETAIL_TYPE 0)
update XCNF_LINK set CONTEXT_MENU = 'x'
where PANE_POS is not null and LINK_NAME not in ('PAR_BEAUFTRAGT', 'PAR_FEHLEND', 'NICHT_BEAUFTRAGT');
update XCNF_VIEW V set DETAIL_TYPE = 0
where exists(select 1 from XCNF_LINK L where L.MASTER_VIEW = V.VIEW_NAME and L.CONTEXT_MENU = 'x');

-- the framework reads the tabs of a view in the order of their position
update XCNF_VIEW set VIEW_ORDER = 'T.VIEW_NAME,T.FILTER_VALUE,T.PANE_POSITION' where VIEW_NAME = 'XCNF_TAB';

-- the column pairs of the links: the key of the master in the detail, named alike in both
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, MASTER_COLUMN, DETAIL_COLUMN, KEY_LINK)
select L.MASTER_VIEW, L.LINK_NAME, J.KEY_COLUMN, J.KEY_COLUMN, 'x'
from XCNF_LINK L join (values
  ('GW_MST_GESAMT', 'MO_NR'), ('GW_MO_EWS', 'MO_NR'), ('GW_MO', 'MO_NR'), ('EXP_GW_MESSORT', 'MO_NR'),
  ('GW_AU', 'AU_NR'), ('GW_EWS', 'AU_NR'), ('GW_MP', 'MP_NR'), ('GW_PN', 'PN_NR'),
  ('GW_PROBENAHME', 'ANALYSEN_ID'), ('GW_MESSREIHENKOPF', 'MESSREIHEN_ID'),
  ('GW_PARAMLISTE_EDITOR', 'PARLISTE_NR'), ('GW_PARAMETERLISTE', 'PARLISTE_NR'),
  ('EXP_GW_ZUORD_MESSORT_AUFSCHLUSS', 'AU_NR'), ('EXP_GW_AUFSCHLUSS', 'AU_NR'),
  ('EXP_GW_MESSPUNKT', 'MP_NR'), ('EXP_GW_PROBENAHMESTELLE_1', 'PN_NR'),
  ('EXP_GW_ZUORD_DOK_MO', 'DOKUMENT_NR'), ('EXP_GW_ZUORD_DOK_AU', 'DOKUMENT_NR'),
  ('EXP_GW_ZUORD_DOK_MP', 'DOKUMENT_NR'), ('EXP_GW_ZUORD_DOK_PN', 'DOKUMENT_NR'),
  ('EXP_GW_PARAMETERLISTE', 'PARLISTE_NR'), ('EXP_GW_PARAMLISTE_EDITOR', 'PARLISTE_NR')
) J(MASTER_VIEW, KEY_COLUMN) on J.MASTER_VIEW = L.MASTER_VIEW
where L.DETAIL_VIEW not in ('GW_MESSREIHENKOPF', 'EXP_GW_MESSREIHENKOPF', 'EXP_GW_MESSWERT_GUETE', 'EXP_GW_MESSWERT_MENGE',
  'GW_AUFTRAG', 'EXP_GW_AUFTRAG');

-- the links whose detail names the master key differently: the series of a Messort, the orders of
-- a Messort and the Messort and parameter list of an order (MO_NR_AUS, the Messort where the
-- sample is taken, which the files of orders carry)
insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, MASTER_COLUMN, DETAIL_COLUMN, KEY_LINK) values
('GW_MO', 'GW_MESSREIHENKOPF', 'MO_NR', 'MESSORT_NR', 'x'),
('GW_MO', 'GW_AUFTRAG', 'MO_NR', 'MO_NR_AUS', 'x'),
('EXP_GW_MESSORT', 'EXP_GW_AUFTRAG', 'MO_NR', 'MO_NR_AUS', 'x'),
('EXP_GW_MESSORT', 'EXP_GW_MESSREIHENKOPF', 'MO_NR', 'MESSORT_NR', 'x'),
('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_GUETE', 'MO_NR', 'MESSORT_NR', 'x'),
('EXP_GW_MESSORT', 'EXP_GW_MESSWERT_MENGE', 'MO_NR', 'MESSORT_NR', 'x'),
('EXP_GW_AUFTRAG', 'EXP_GW_MESSORT', 'MO_NR_AUS', 'MO_NR', 'x'),
('EXP_GW_AUFTRAG', 'EXP_GW_PARAMETERLISTE', 'PARLISTE_NR', 'PARLISTE_NR', 'x');

-- the standard export profile of the views that offer the export: all columns with their labels
-- and displayed values
insert into XCNF_PARAMETER (PROFILE_NR, VIEW_NAME, CONTEXT, NAME, VALUE)
select 0, VIEW_NAME, 'exp', 'Standard', '' from XCNF_VIEW where EXPORT_BUTTON <> 0 and RELEVANT_NR = 22;
