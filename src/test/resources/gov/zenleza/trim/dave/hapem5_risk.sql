-- A small "Human Health Risk (HAPEM5)" database for the DAVE tests
CREATE TABLE chemicals (chemical_num INT, CAS VARCHAR(20), ChemName VARCHAR(80));
INSERT INTO chemicals VALUES (1, '71-43-2', 'Benzene'), (2, '50-00-0', 'Formaldehyde, total');
CREATE TABLE outputunits (Output VARCHAR(20), Units VARCHAR(20));
INSERT INTO outputunits VALUES ('cancer_risk', 'per ug/m3'), ('noncancer_risk', 'unitless');
CREATE TABLE counties (county_id INT, county_name VARCHAR(75));
INSERT INTO counties VALUES (37001, 'Alamance'), (37003, 'Alexander');
CREATE TABLE sourcetypes (SourceTypeID INT, SourceTypeName VARCHAR(40));
INSERT INTO sourcetypes VALUES (1, 'Major'), (2, 'Area');
CREATE TABLE cancer_risk (run_id INT, person_num INT, year_num INT, hsect INT, demo_grp INT, chemical_num INT, SourceTypeID INT, county_id INT, risk_value DOUBLE);
INSERT INTO cancer_risk VALUES (1, 1, 1990, 1, 1, 1, 1, 37001, 1.0E-6), (1, 2, 1990, 2, 1, 1, 1, 37001, 3.0E-6), (1, 3, 1990, 1, 2, 1, 1, 37001, 2.0E-6), (1, 4, 1990, 2, 2, 2, NULL, 37003, 6.0E-6);
CREATE TABLE noncancer_risk (run_id INT, person_num INT, year_num INT, hsect INT, demo_grp INT, chemical_num INT, SourceTypeID INT, county_id INT, risk_value DOUBLE);
INSERT INTO noncancer_risk VALUES (1, 1, 1990, 1, 1, 1, 1, 37001, 0.1), (1, 2, 1990, 2, 1, 2, 2, 37003, 0.3);
