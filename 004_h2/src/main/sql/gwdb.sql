-- The groundwater tables of SELDATOR (H2): Messorte (MO) with their Aufschlüsse (AU),
-- Messpunkte (MP) and Probenahmestellen (PN), their assignments, documents, samples and measured
-- values, orders (Aufträge) and parameter lists. The editor works on local copies: new rows get
-- negative keys, the data is written to and read from XDE files. The tables carry no foreign
-- keys, since a category's data is deleted table by table before each import.

-- The Oracle-style functions of xcnf.h2 (011_h2) that the SQL of the framework and the editor calls
-- and H2 lacks (H2 has NVL itself). FORCE: the class is loaded when a function is first called,
-- by the program, which has 011_h2 on its class path.
create force alias TO_CLOB for 'xcnf.h2.oracle.Functions.toClob';
create force alias TO_DATE for 'xcnf.h2.oracle.Functions.toDate';
create force alias TO_TIMESTAMP for 'xcnf.h2.oracle.Functions.toTimestamp';
create force alias TO_NUMBER for 'xcnf.h2.oracle.Functions.toNumber';

-- Messort: the site, with its location and, for Erdwärmesonden, the plant data in GW_AUFSCHLUSS
create table GW_MESSORT (
  MO_NR bigint not null primary key,
  GW_NR integer,
  GW_NR_TEXT varchar(20),
  LANGNAME varchar(200),
  LANGNAME_EXTERN varchar(200),
  RECHTSWERT double precision,
  HOCHWERT double precision,
  RW_HW_HERKUNFT_NR integer,
  KARTE_NR integer,
  KARTE_TYP integer,
  STAAT_NR integer,
  GEMEINDE_NR integer,
  ORTSTEIL_NR integer,
  KREIS varchar(100),
  GEMEINDE varchar(100),
  ORTSTEIL varchar(100),
  BREITE_GRAD integer,
  BREITE_MIN integer,
  BREITE_SEK double precision,
  LAENGE_GRAD integer,
  LAENGE_MIN integer,
  LAENGE_SEK double precision,
  LAENGE double precision,
  BREITE double precision,
  ALIAS_1 varchar(100),
  ALIAS_2 varchar(100),
  DIENSTSTELLE_NR integer,
  ZUSTAENDIGE_DST_NR integer,
  AUTOMATISCH integer,
  MO_TOPOLOGIE_NR integer,
  BESCHILDERT integer,
  UEBERPRUEFT integer,
  UEBERPRUEFUNGS_DATUM date,
  PFLICHTOBJEKT integer,
  PERSONENBEZUG integer,
  KOMMENTAR varchar(4000)
);

-- Aufschluss: well, spring or borehole; the EWS_ columns describe an Erdwärmesonden plant
create table GW_AUFSCHLUSS (
  AU_NR bigint not null primary key,
  LANGNAME varchar(200),
  BAUFORM_NR integer,
  GLA_NR integer,
  LGRB_NR varchar(50),
  INBETRIEBNAHME date,
  BESEITIGUNG date,
  GELAENDEHOEHE double precision,
  HOEHENGENAUIGKEIT_NR integer,
  GEMARKUNG_NR integer,
  FLUR_NR integer,
  FLURSTUECK_NR integer,
  FLURSTUECK_UNTERNR integer,
  FLURSTUECK_FOLGENR integer,
  LAND_NR integer,
  STRASSE_GEWANN varchar(200),
  AUSB_MIN_DURCHMESSER double precision,
  AUSB_KOPF_DURCHMESSER double precision,
  AUSB_BIS_TIEFE double precision,
  AUSB_HAUPTMATERIAL_NR integer,
  QUELLFASSUNG_NR integer,
  QUELLART_NR integer,
  QUELLAUSTRITTSART_NR integer,
  BOHRVERFAHREN_NR integer,
  BOHR_DURCHMESSER_MIN double precision,
  BOHRTIEFE double precision,
  BOHRFIRMA varchar(200),
  DATUM_SOHLTIEFE date,
  SOHLTIEFE double precision,
  RUHEWASSERSPIEGEL double precision,
  RUHEWASSERSPIEGEL_DATUM date,
  ANGEBOHRTER_WASSERSPIEGEL double precision,
  GRUNDWASSER_ANGETROFFEN_NR integer,
  GRUNDWASSER_ANGETROFFEN_DATUM date,
  AKTENZEICHEN varchar(100),
  BOHR_ERG_VORH integer,
  DRUCKPRUEF_ERG_VORH integer,
  HERSTELLER_SONDE varchar(200),
  LGRB_UEBERNAHME_DATUM date,
  EWS_ZWECK_NR integer,
  EWS_MEDIUM_NR integer,
  EWS_FUELLMENGE double precision,
  EWS_KONZENTRATION double precision,
  EWS_ANZ_BOHRUNGEN integer,
  EWS_ENTZUGSLEISTUNG double precision,
  EWS_SONDENLAENGE double precision,
  EWS_ENTZUGSLEISTUNG_KUEHLEN double precision,
  EWS_PACKER integer,
  EWS_VERLORENER_PACKER integer,
  EWS_VERPRESSSCHLAEUCHE_ANZ integer,
  EWS_VERPRESSLANZE integer,
  EWS_BEMERKUNG_BAUSTOFF varchar(4000),
  EWS_SONDENDURCHMESSER double precision,
  EWS_SACHVERST_GEFORDERT integer,
  EWS_SACHVERST_NAME varchar(200),
  EWS_GEOLOG_AUFNAHME integer,
  EWS_VERFUELLMENGE_SOLL double precision,
  EWS_VERFUELLMENGE_IST double precision,
  EWS_HILFSVERROHRUNG_LAENGE double precision,
  EWS_HILFSVERROHRUNG_DURCHM double precision,
  EWS_KONTROLLIERT integer,
  EWS_DOTIERTER_BAUSTOFF integer,
  EWS_KIES_SAND integer,
  EWS_EINBRINGTIEFE double precision
);

create table GW_ZUORD_MESSORT_AUFSCHLUSS (
  MO_NR bigint not null,
  AU_NR bigint not null,
  primary key (MO_NR, AU_NR)
);

create table GW_MESSPUNKT (
  MP_NR bigint not null primary key,
  MO_NR bigint,
  LANGNAME varchar(200),
  HINWEIS varchar(4000),
  LAGE varchar(200),
  MP_BAUFORM_NR integer,
  KOMMENTAR varchar(4000)
);

create table GW_PROBENAHMESTELLE (
  PN_NR bigint not null primary key,
  MO_NR bigint,
  LANGNAME varchar(200),
  HINWEIS varchar(4000),
  LAGE varchar(200),
  TRINKWASSER_DB_NR varchar(50),
  BESONDERE_ANFORDERUNGEN_PN varchar(4000),
  PN_BAUFORM_NR integer,
  KOMMENTAR varchar(4000)
);

create table GW_ZUORD_MP_HOEHE (
  MP_HOEHE_ID bigint not null primary key,
  MP_NR bigint,
  GUELTIG_AB date,
  MP_BEZEICHNUNG varchar(200),
  MP_HOEHE double precision,
  OPERATOR_NR integer,
  HOEHENSYSTEM_NR integer
);

create table GW_ZUORD_MO_FILTERSTRECKE (
  MO_FILTERSTRECKE_ID bigint not null primary key,
  MO_NR bigint,
  VON_TIEFE double precision,
  BIS_TIEFE double precision,
  ANZAHL_FILTER integer
);

create table GW_ZUORD_MO_AQUIFER (
  MO_AQUIFER_ID bigint not null primary key,
  MO_NR bigint,
  AQUIFER_NR integer,
  GW_STOCKWERK_NR integer,
  DRUCKVERHAELTNIS_NR integer,
  RUHEWASSERSPIEGEL double precision,
  ANGEBOHRTER_WASSERSPIEGEL double precision
);

create table GW_ZUORD_MO_GWLEITER (
  MO_GWLEITER_ID bigint not null primary key,
  MO_NR bigint,
  GWLEITER_NR integer,
  DRUCKVERHAELTNIS_NR integer
);

create table GW_ZUORD_AU_HYDRO (
  AU_HYDRO_ID bigint not null primary key,
  AU_NR bigint,
  VON_TIEFE double precision,
  BIS_TIEFE double precision,
  PROFIL_NR integer
);

create table GW_ZUORD_AU_HYDRO_LGRB (
  AU_HYDRO_LGRB_ID bigint not null primary key,
  AU_NR bigint,
  PROFIL_NR integer,
  BIS_TIEFE double precision
);

create table GW_ZUORD_AU_NUTZUNG (
  AU_NUTZUNG_ID bigint not null primary key,
  AU_NR bigint,
  NUTZUNG_NR integer,
  NUTZUNG_VON date,
  NUTZUNG_BIS date
);

create table GW_ZUORD_AU_VERFUELLUNG (
  AU_VERFUELLUNG_ID bigint not null primary key,
  AU_NR bigint,
  AUSBAU_TIEFE double precision,
  BOHR_DURCHMESSER double precision,
  VERFUELLUNG_NR integer
);

create table GW_DOKUMENT (
  DOKUMENT_NR bigint not null primary key,
  DOK_ART_NR integer,
  ERSTELLT_AM date,
  KURZNAME varchar(200),
  LANGNAME varchar(400),
  AUTOR varchar(100),
  URL varchar(1000),
  BEMERKUNG varchar(4000),
  BEPROBUNGSRUNDE varchar(100),
  BESITZER varchar(100)
);

create table GW_ZUORD_DOK_MO (
  MO_NR bigint not null,
  DOKUMENT_NR bigint not null,
  primary key (MO_NR, DOKUMENT_NR)
);

create table GW_ZUORD_DOK_AU (
  AU_NR bigint not null,
  DOKUMENT_NR bigint not null,
  primary key (AU_NR, DOKUMENT_NR)
);

create table GW_ZUORD_DOK_MP (
  MP_NR bigint not null,
  DOKUMENT_NR bigint not null,
  primary key (MP_NR, DOKUMENT_NR)
);

create table GW_ZUORD_DOK_PN (
  PN_NR bigint not null,
  DOKUMENT_NR bigint not null,
  primary key (PN_NR, DOKUMENT_NR)
);

-- the parameters (measured quantities) with their units and the rules for their values
create table GW_PARAMETER (
  PARAMETER_NR integer not null primary key,
  NAME varchar(200),
  STANDARD_DIMENSION_NR integer,
  FAKTOR_STANDARD double precision,
  ANZ_NACHKOMMASTELLEN integer,
  MESSTEMP_ERFORDERLICH integer,
  QUALITATIV integer,
  ERLAUBT_0 integer,
  ERLAUBT_NEGATIV integer,
  OHNE_MESSWERT integer
);

-- the remarks (Hinweise) and influences (Beeinflussungen) of a measured value; OHNE_MESSWERT 1 marks
-- those that stand for a value that was not measured
create table GW_HINWEIS (
  HINWEIS_NR integer not null primary key,
  NAME varchar(200),
  OHNE_MESSWERT integer
);

create table GW_BEEINFLUSSUNG (
  BEEINFLUSSUNG_NR integer not null primary key,
  NAME varchar(200),
  OHNE_MESSWERT integer
);

-- Probenahme: a sample taken at a Messort (ANALYSEN_ID identifies its analysis)
create table GW_PROBENAHME (
  ANALYSEN_ID bigint not null primary key,
  MO_NR bigint,
  PN_NR bigint,
  PROBENAHME_ZEITPUNKT timestamp,
  AUFTRAGGEBER_NR integer,
  ANLASS_NR integer,
  ART_NR integer,
  BEPROBUNGSRUNDE varchar(100),
  UNTERS_LABOR_NR integer,
  BEARB_NR_LABOR varchar(100),
  AUFBEREITUNG_NR integer,
  MATERIAL_LEITUNG_NR integer,
  ENTNAHMEGERAET_NR integer,
  PUMPDAUER_HH integer,
  PUMPDAUER_MM integer,
  PUMPDAUER integer,
  PUMPE_DAUERBETRIEB integer,
  VOR_PN_ABGEPUMPTE_MENGE double precision,
  ABPUMP_QS_NICHT_FESTSTELLBAR integer,
  FOERDERSTROM double precision,
  BEZUGSPUNKT integer,
  ENTNAHMETIEFE double precision,
  WSP_BEI_ENTNAHME double precision,
  RUHEWASSERSPIEGEL double precision,
  SOHLTIEFE double precision,
  BEMERKUNG varchar(4000)
);

-- Messreihenkopf: the series of one measured quantity (MESSGROESSE_NR) at one Messort
create table GW_MESSREIHENKOPF (
  MESSREIHEN_ID bigint not null primary key,
  MESSORT_NR bigint,
  MESSGROESSE_NR integer,
  MESSWERTTYP_NR integer,
  DIMENSION_NR integer
);

-- quality values: one value of a series per analysis
create table GW_MESSWERT_GUETE (
  MESSREIHEN_ID bigint not null,
  ANALYSEN_ID bigint not null,
  PARAMETER_NR integer,
  MESSWERT double precision,
  DIMENSION_NR integer,
  VERFAHREN_NR integer,
  VORBEH_NR_1 integer,
  VORBEH_NR_2 integer,
  MESSBED_1 varchar(10),
  TEXT varchar(200),
  STATUS integer,
  FREITEXT varchar(4000),
  HINWEIS_NR integer,
  BEEINFLUSSUNG_NR integer,
  primary key (MESSREIHEN_ID, ANALYSEN_ID)
);

-- quantity values (water levels, discharge): one value of a series per point of time
create table GW_MESSWERT_MENGE (
  MESSREIHEN_ID bigint not null,
  DATZEIT timestamp not null,
  MESSWERT double precision,
  MESSWERTTYP_NR integer,
  HINWEIS_NR integer,
  BEEINFLUSSUNG_NR integer,
  TEXT varchar(200),
  STATUS integer,
  primary key (MESSREIHEN_ID, DATZEIT)
);

-- parameter lists and their parameters, as ordered (GW_PARAMETERLISTE) and as edited
-- (GW_PARAMLISTE_EDITOR)
create table GW_PARAMETERLISTE (
  PARLISTE_NR bigint not null primary key,
  NAME varchar(200)
);

create table GW_ZUORD_PL_PARAMETER (
  PARLISTE_NR bigint not null,
  PARAMETER_NR integer not null,
  DIMENSION_NR integer,
  VERFAHREN_NR integer,
  VORBEH_NR_1 integer,
  VORBEH_NR_2 integer,
  primary key (PARLISTE_NR, PARAMETER_NR)
);

create table GW_PARAMLISTE_EDITOR (
  PARLISTE_NR bigint not null primary key,
  NAME varchar(200)
);

create table GW_ZUORD_PL_PARAM_EDITOR (
  PARLISTE_NR bigint not null,
  PARAMETER_NR integer not null,
  DIMENSION_NR integer,
  VERFAHREN_NR integer,
  VORBEH_NR_1 integer,
  VORBEH_NR_2 integer,
  primary key (PARLISTE_NR, PARAMETER_NR)
);

-- Auftrag: the order to sample a Messort (MO_NR, or MO_NR_AUS where the sample is taken at
-- another one) for a parameter list
create table GW_AUFTRAG (
  AUFTRAG_NR bigint not null primary key,
  MO_NR bigint,
  MO_NR_AUS bigint,
  PARLISTE_NR bigint,
  KENNUNG varchar(100),
  LABOR_NR integer,
  AUFTRAGGEBER_NR integer,
  ANLASS_IN integer,
  ANLASS_AUS integer
);

-- the views whose data is written to and read from the keylist files of the editor
create table SELDATOR_KEYLISTS (
  VIEW_NAME varchar(64) not null primary key
);
