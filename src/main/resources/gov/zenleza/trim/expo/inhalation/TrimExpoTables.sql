-- Tables TrimExpoPostProcessor loads trim.expo outputs into (created when missing).
CREATE TABLE IF NOT EXISTS ExposureScenarios (
  ExposureScenarioID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ExposureScenarioName VARCHAR(100));
CREATE TABLE IF NOT EXISTS Locations (
  LocationID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  LocationName VARCHAR(100));
CREATE TABLE IF NOT EXISTS PopulationCategories (
  PopulationCategoryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  PopulationCategoryName VARCHAR(100));
CREATE TABLE IF NOT EXISTS PersonDayExposures (
  ExposureScenarioID INT, LocationID INT, PopulationCategoryID INT,
  LowLevel DOUBLE, HighLevel DOUBLE, Count DOUBLE, Percentage DOUBLE, TotalPopPercentage DOUBLE);
CREATE TABLE IF NOT EXISTS PersonalExposures (
  ExposureScenarioID INT, LocationID INT, PopulationCategoryID INT,
  LowLevel DOUBLE, HighLevel DOUBLE, Count DOUBLE, Percentage DOUBLE, TotalPopPercentage DOUBLE);
