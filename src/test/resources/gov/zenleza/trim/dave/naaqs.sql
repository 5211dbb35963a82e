-- A small NAAQS health results database for the DAVE NAAQS viewer test
CREATE TABLE Locations (LocationID INT, LocationName VARCHAR(40));
INSERT INTO Locations VALUES (1, 'Boston'), (2, 'Denver');
CREATE TABLE Endpoints (EndpointID INT, EndpointName VARCHAR(40));
INSERT INTO Endpoints VALUES (1, 'Mortality'), (2, 'Hospital Admissions');
CREATE TABLE Metrics (MetricID INT, MetricName VARCHAR(40));
INSERT INTO Metrics VALUES (1, 'D24HourMean');
CREATE TABLE ConcentrationResponseFunctions (CRFunctionID INT, EndpointID INT, MetricID INT, LocationID INT, StudyAuthor VARCHAR(40), StudyYear INT, StartAge INT, EndAge INT, StudyReference VARCHAR(80), StudyAbstract VARCHAR(80));
INSERT INTO ConcentrationResponseFunctions VALUES (1, 1, 1, 1, 'Smith', 2000, 30, 99, 'Ref A', 'Abstract A'), (2, 2, 1, 2, 'Jones', 2001, 65, 99, 'Ref B', 'Abstract B');
CREATE TABLE ResultScenarios (ResultScenarioID INT, ResultScenarioName VARCHAR(40));
INSERT INTO ResultScenarios VALUES (1, 'Current'), (2, 'Alternative');
CREATE TABLE Results (ResultID INT, CRFunctionID INT, ResultScenarioID INT, LocationID INT, Mean DOUBLE, ResultPopulation DOUBLE, ResultIncidence DOUBLE);
INSERT INTO Results VALUES (1, 1, 1, 1, 10, 1000, 0.01), (2, 2, 1, 2, 20, 2000, 0.02), (3, 1, 2, 1, 5, 1000, 0.005);
CREATE TABLE Percentiles (PercentileID INT, Percentile VARCHAR(10));
INSERT INTO Percentiles VALUES (1, '0.025'), (2, '0.5'), (3, '0.975');
CREATE TABLE ResultValues (ResultID INT, PercentileID INT, Value DOUBLE);
INSERT INTO ResultValues VALUES (1, 1, 8), (1, 2, 10), (1, 3, 12), (2, 1, 15), (2, 2, 20), (2, 3, 25), (3, 1, 4), (3, 2, 5), (3, 3, 6);
