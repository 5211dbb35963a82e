package gov.zenleza.trim.fate;

import gov.zenleza.trim.util.TRIMException;

/**
  Represents a SimulationTerm that has child SimulationTerms.
**/
interface SimulationTermCollection {
  /**
    Notify the parent that the value of one of its child terms changed.
  **/
  void noteComponentChanged(Simulation sim)throws TRIMException;
}
