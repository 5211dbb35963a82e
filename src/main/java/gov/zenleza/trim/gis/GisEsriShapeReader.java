package gov.zenleza.trim.gis;

import com.loox.gis.LxGisComponent;
import com.loox.gis.LxGisData;
import com.loox.gis.LxGisGroup;
import com.loox.gis.LxGisLayer;
import com.loox.gis.LxGisPoint;
import com.loox.gis.LxGisPolyline;
import com.loox.gis.LxGisProjection;
import com.loox.gis.LxGisText;
import com.loox.gis.LxGisView;
import com.loox.gis.LxGisViewChangedEvent;
import com.loox.gis.LxGisWorldBounds;
import gov.zenleza.plugin.jloox.ShapeFieldDescriptor;
import gov.zenleza.plugin.jloox.ShapeRecord;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The GisEsriShapeReader class reads an ESRI shape file and converts it to
 * (jLoox) LxGis objects.  Attribute data from the matching DBF file can be
 * attached to the shapes read.
 */
public class GisEsriShapeReader {
	  /**
	   * Colors handed to new layer groups in turn; the index wraps, so the eighth layer added
	   * reuses red.
	   */
	  Color[] _defaultColors = {Color.red,Color.yellow,Color.blue,Color.magenta,Color.green,Color.gray,Color.cyan};

   int _numColors=_defaultColors.length;
   int _nextColor=0;
   private double _xMin;  //in degrees
   private double _yMin;  //in degrees
   private double _xMax;  //in degrees
   private double _yMax;  //in degrees
   LxGisData _data=null;
   LxGisView _view=null;
   //temp stuff used to read a file
   DataInputStream _currentStream=null;
   int _currentLayerIndex=0;

   Vector _shapes=null;

   Vector _shapeDescriptor=null;

   Vector _shapeRecords=null;

   /**
    * Count of non-null shape records read since the last readDBF. Each component gets this count
    * as its ID, and readDBF uses it to pick the matching attribute record. Reading several files
    * without readDBF keeps counting across them.
    */
   int _currentShape=0;

   //content length of the current record, in 16-bit words
   private int _recordLength=0;

   LxGisProjection _projection=null;

   /**
    * Scratch point shared by every project call. Each result is copied out at once because the
    * next call overwrites it.
    */
   final Point2D.Double _projected=new Point2D.Double();

	public static final String DIR_PROPERTY = "DIRECTORY";
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");   
   
   /**
    *Class constructor.
    *@param view - a LxGisView that will display all our GisObjects; may be null. 
    */
   public GisEsriShapeReader(LxGisView view){
      _view=view;
      _shapes=new Vector();
      _shapeDescriptor=new Vector();
      _shapeRecords=new Vector();
   }
	
	/**
	 * Tells the view that the load is finished; does nothing without a view.
	 */
	private void finishWork() {
		if(_view!=null)_view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view,4));
	}

   /** 
    *Reads an ESRI shape file and converts it to LxGisObjects.  If the view already
    *has data, the shapes are added to it as a new layer; otherwise new data is
    *created from the bounds in the shape-file header.
    *@param file - file name of the ESRI shape file.
    **/
	public void read(String file) throws IOException {
		  _currentStream=new DataInputStream(new BufferedInputStream(new FileInputStream(file)));  
		  try {
		  // Reads the 100-byte header, which leaves the stream at the first record for readBody.
		  readHeader();
		  if(_view!=null && _view.getData()!=null){
			  _data=_view.getData();
		       //when we have an open LxGisView, add a new layer by default

			  final int lastSlash = Math.max( file.lastIndexOf( FILE_SEPARATOR ) , file.lastIndexOf( '/' ) );   
			  // The layer is named by the part after the last separator, so "data/roads.shp" gives
			  // "roads.shp" with a DIRECTORY property of "data".
			  final String fileOnly = file.substring( lastSlash+1 , file.length() );   
			  LxGisLayer layer = new LxGisLayer(fileOnly,0);
			  layer.setProperty(DIR_PROPERTY,lastSlash < 0 ? "" : file.substring( 0 , lastSlash ));

			  LxGisGroup group=new LxGisGroup(_defaultColors[_nextColor]);
			  _nextColor=(_nextColor+1)%_numColors;
			  layer.addGroup(group);
			  _currentLayerIndex=_data.addLayer(layer);
		  }else {
		      LxGisWorldBounds.Double bounds=null;
		      // The height must be positive, so yMin and yMax are swapped when the header has them
		      // reversed: yMin 40 and yMax 30 give origin 30 and height 10.
		      if(_yMin>_yMax) {
		        bounds=new LxGisWorldBounds.Double(_xMin,_yMax,(_xMax-_xMin),(_yMin-_yMax));
		      } else {
		        bounds=new LxGisWorldBounds.Double(_xMin,_yMin,(_xMax-_xMin),(_yMax-_yMin));
		      }
		      _data=new LxGisData(6,bounds,1,1,6);
		      if(_view!=null) {
		        _view.setData(_data); 
		        //notify the view that its data has been replaced
		        _view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view,0));      
		      }
		      
		   }
		  // Shapes go into _currentLayerIndex. That is the new layer when the view had data;
		  // otherwise it keeps its last value, which is 0 on a new reader.
		  readBody();
		  } finally {
			  _currentStream.close();
		  }
		  if(_view!=null)_view.fireLxGisViewChanged(new LxGisViewChangedEvent(_view,3));
		  finishWork();
	}

	/**
	 * Reads a DBF attribute file and attaches its records to the shapes read
	 * before.  Points with a large population get a text label.
	 * @param file - file name of the DBF file.
	 * @throws IOException
	 */
	public void readDBF(String file) throws IOException {
		  _currentStream=new DataInputStream(new BufferedInputStream(new FileInputStream(file)));  
		try {
		LxGisData.freeMemoryNow("");
		// Skips the version byte and the three date bytes of the DBF header.
		_currentStream.skipBytes(    4     );
		 int numRecs  = readInt();   // Number of records in DBF
		 short headerSize = readShort();   // Size of the header in bytes
		 // These sizes are signed shorts, so values above 32767 read as negative; a negative
		 // recordSize is rejected below.
		 short recordSize = readShort();   // Size of each record in bytes
		// The rest of the 32-byte header is reserved.
		_currentStream.skipBytes( 20  );
		
		// Parse the Field-Descriptor array
		int numFields = (headerSize - 33)/32;
		int last = 0;
		
		// The header is 32 bytes, then 32 bytes per field and a one-byte terminator. A headerSize
		// of 129 gives (129-33)/32 = 3 fields.
		for (int i = 0; i < numFields; i++) {
		    // Each descriptor has an 11-byte name, a type byte, 4 reserved bytes, a length byte
		    // and 15 more bytes, 32 in all.
		    String fieldName = readString(11);    // Name of this field in the DBF file
		    byte fieldType     = _currentStream.readByte();   // 'C', 'D', 'L', 'M', or 'N'
		    _currentStream.skipBytes(4);                  // Unused records
		    byte fieldLength   = _currentStream.readByte();   // Length in bytes of the DBF field
		    _currentStream.skipBytes(15);                 // Remainder of field-descriptor

		    ShapeFieldDescriptor field = new ShapeFieldDescriptor( fieldName , fieldType , fieldLength );
		    _shapeDescriptor.addElement(field);
		
		}
		
		_currentStream.skipBytes(2);  // Skip header-terminator mark

		// Multiplied as a long so a huge count cannot overflow past the check. A table larger than
		// the whole file is refused before it is allocated.
		if (numRecs < 0 || recordSize < 0
				|| (long)recordSize * numRecs > new File(file).length()) {
			throw new IOException("Bad record count");
		}
		byte records[] = new byte[recordSize * numRecs];
		_currentStream.read(records);
		for(int i = 0;i < numRecs;i++) {
			ShapeRecord record = new ShapeRecord( _shapeDescriptor , records , i*recordSize );
			_shapeRecords.add(record);
		}

		// Must follow the read of the matching shape file, because each component's ID is still
		// the Integer index set while reading shapes.
		for(int shape=0;shape<_shapes.size();shape++){ //loop over all shapes read
			LxGisComponent comp = (LxGisComponent)_shapes.get(shape);
			Integer index = (Integer)comp.getID();
			if (index.intValue() < 0 || index.intValue() >= _shapeRecords.size()) {
				throw new IOException("Bad record index");
			}
			ShapeRecord prop = (ShapeRecord)_shapeRecords.get(index.intValue());
			// The Integer ID is replaced by the attribute record itself.
			comp.setID(prop);

			if (comp instanceof LxGisPoint) {
				LxGisPoint point = (LxGisPoint)comp;
				String textString = (String)prop.get("NAME");
				Double population = (Double)prop.get("POP");
				// Only named points with POP above 500000 get a label. The label sits at the
				// point's stored, possibly projected, coordinates and shares its attribute record
				// as ID.
				if (textString != null && population != null && population.longValue() > 500000) {
					LxGisText text 
					  = new LxGisText(point.getX(),point.getY(),textString);
					_data.addObject(text,_currentLayerIndex,0);
					text.setID(prop);
				}
			}
		}

		// Resets all per-file state, so the next read and readDBF pair numbers shapes from zero
		// again.
		_shapes.clear();
		_shapeRecords.clear();
		_shapes = new Vector();
		_shapeDescriptor = new Vector();
		_shapeRecords = new Vector();
		_currentShape = 0;
		LxGisData.freeMemoryNow("");
		} finally {
			_currentStream.close();
		}
	}
   
   /** 
    *Reads a series of ESRI shape files and converts them to LxGisObjects.  The
    *files are opened as streams, then passed on to read the headers and bodies.
    *@param files - a list of file names of the ESRI shape files.
    **/
   public void read(String[] files) throws IOException {
      int nf=files.length;
      DataInputStream[] streams=new DataInputStream[nf];
	   String[] names = new String[nf];
      try {
      for(int i=0;i<nf;i++){streams[i]=new DataInputStream(new BufferedInputStream(new FileInputStream(files[i])));}
      // The file names also serve as layer names, so these layers show the full paths.
      read(streams,files);
      } finally {
         for(int i=0;i<nf;i++){if(streams[i]!=null)streams[i].close();}
      }
   }

   /** 
    *Reads a series of ESRI shape files that are already opened as input streams
    *and converts them to LxGisObjects.  This first reads the shape-file headers,
    *then calls readBody to actually read the body of each shape-file.
    *@param streams - a list of already opened InputStreams providing access to
    * shape files.
    *@param names - layer names, one per stream; may be null.
    **/
   public void read(DataInputStream[] streams, String[] names) throws IOException {
      int nf=streams.length;
      //figure out world coordinates of displayed area based on files.
      double xMin=0.0,yMin=0.0,xMax=1.0,yMax=1.0;
      // All headers are read first, leaving every stream at its first record. Their bounds are
      // merged into one world box.
      for(int i=0;i<nf;i++){
        _currentStream=streams[i];  //read the header of this stream
        readHeader();
        if(i==0){
          xMin= _xMin;
          yMin= _yMin;
          xMax= _xMax;
          yMax= _yMax;
        }else{
          xMin=Math.min(_xMin,xMin);
          yMin=Math.min(_yMin,yMin);
          xMax=Math.max(_xMax,xMax);
          yMax=Math.max(_yMax,yMax);
        }
      }
      //set the world bounds of the LxGisData and allocate storage
      LxGisWorldBounds.Double bounds=null;
      if(yMin>yMax) {
        bounds=new LxGisWorldBounds.Double(xMin,yMax,(xMax-xMin),(yMin-yMax));
      } else {
        bounds=new LxGisWorldBounds.Double(xMin,yMin,(xMax-xMin),(yMax-yMin));
      }
      _data=new LxGisData(6,bounds,1,1,6);
      if(_view!=null) {
        _view.setData(_data); 
      }
      //add a layer to the LxGisData for each file.
      for(int i=0;i<nf;i++){
			  LxGisLayer layer = null;
		  	// A null array or null entry gives "Layer " plus the index.
		  	if (names != null && names[i] != null) {
				layer = new LxGisLayer(names[i],1);
		  	} else {
				layer = new LxGisLayer("Layer " + i,1);
		  	}

	      // Colors follow the file position, so file i and file i+7 share a color.
	      LxGisGroup group=new LxGisGroup(_defaultColors[i%_numColors]);
	      layer.addGroup(group);
	      _data.addLayer(layer);
      }
      //now fill up the LxGisData with data.
      for(int i=0;i<nf;i++){
        // Body i goes into layer i, matching the order in which the layers were added to the new
        // data.
        _currentLayerIndex=i;
        _currentStream=streams[i];
        readBody();
      }
      finishWork();
   }

   /**
    * Returns the LxGisData filled with data from the files read by the GisEsriShapeReader.
    * @return a reference to the LxGisData filled by the shape file or null if nothing
    *  was read.
    */
   public LxGisData getData(){
      return _data;
   }
   
   /**
    * Reads the shapefile header.  The bounding box is clamped to the range
    * supported by the projection and, when a projection is set, projected.
    * @throws IOException
    */
   private void readHeader() throws IOException {
      //read file header
      int magicNumber=_currentStream.readInt();
      // File code and file length are big-endian; version, type and bounds are little-endian,
      // hence the two kinds of read.
      if (magicNumber!=9994) throw new IOException("Unknown file");
      // Skips five unused ints.
      _currentStream.skipBytes(20);
      int fileLength=_currentStream.readInt();
      int version=readInt();
      if (version!=1000) throw new IOException("Bad version");
      int type=readInt();
      //read the Esri reference coordinates
      _xMin=readDouble();
      _yMin=readDouble();
      _xMax=readDouble();
      _yMax=readDouble();
      //constrain values to those required by Mercator projection.
      if(_xMin<-180){
        _xMin=-180.;
      }
      if(_yMin<-80){
        _yMin=-80.;
      }
      if(_xMax>180){
        _xMax=180.;
      }
      if(_yMax>80){
        _yMax=80.;
      }
      // All four corners are projected because a projected box need not have its extremes at the
      // same corners. The bounds of the polygon through them become the new box. The corners also
      // pass through xToRadians and yToRadians, which clamp them to the region of interest.
      if (_projection!=null) {
         double[] xi = new double[4];
         double[] yi = new double[4];
         _projection.project(xToRadians(_xMin), yToRadians(_yMin),_projected);
         xi[0] = _projected.x;
         yi[0] = _projected.y;
         _projection.project(xToRadians(_xMax), yToRadians(_yMin),_projected);
         xi[1] = _projected.x;
         yi[1] = _projected.y;
         _projection.project(xToRadians(_xMax), yToRadians(_yMax),_projected);
         xi[2] = _projected.x;
         yi[2] = _projected.y;
         _projection.project(xToRadians(_xMin), yToRadians(_yMax),_projected);
         xi[3] = _projected.x;
         yi[3] = _projected.y;
         LxGisPolyline poly=new LxGisPolyline.Double(xi,yi,2);
         LxGisWorldBounds bounds=poly.getBounds();
         _xMin=bounds.getX();
         _yMin=bounds.getY();
         _xMax=bounds.getX()+bounds.getWidth();
         _yMax=bounds.getY()+bounds.getHeight();
      }
      // Skips the Z and M ranges, ending the 100-byte header.
      _currentStream.skipBytes(32);
   }
   
   /**
    * reads the shape file.  At this point in the stream, the file header should 
    * already be read.
    */
   private final void readBody(){
      // Reading stops at the end of the stream, at a zero-length record, or at the first record
      // that fails. Shapes added before a failure stay in the data.
      while(readRecordHeader()){
        try{
          readRecordContents();
        }catch(Exception e){
				return;
        }
      }   
   }
   
   /**
    * reads the typical ESRI shape file record header.
    * @return true if a record with non-zero length follows, false otherwise.
    */
   private final boolean readRecordHeader(){
      try {
        // Record number and content length are big-endian, so the stream's own readInt is used
        // here.
        _currentStream.readInt();  //skip record number
        int length=_currentStream.readInt();  //read the length
        _recordLength=length;
        if(length!=0){
          return true;
        }else{
          return false;
        }
      }catch(Exception e){
      }   
      return false;
   }
   
   /**
    * reads a specific record from the ESRI shape file.
    * @throws IOException
    */
   private final void readRecordContents() throws IOException {
      int stype=readInt();
      switch (stype){
      // Null shapes do not advance _currentShape.
      case 0:  //NullShape
        break;
      case 1: {  //point
          readPoint();
          _currentShape++;
          break;
      }
      case 3:{
          readPolyline(false);
          _currentShape++;
          break;
      }
      case 5:{
          readPolyline(true);
          _currentShape++;
          break;
      }
      case 8: {
          readSimplePolyline();
          _currentShape++;
          break;
      }
      // Any other type ends readBody, and the rest of the file is not read.
      default:
        throw new IOException("Unknown record type");
      }
   }

   /**
    * reads a simplified form of the polyline and adds it to the data when
    * its bounding box touches the region of interest.
    * @throws IOException
    */
   private final void readSimplePolyline() throws IOException {
      double xMin=readDouble();
      double yMin=readDouble();
      double xMax=readDouble();
      double yMax=readDouble();
      int nPoints=readInt();
      // Each point takes 16 bytes; a count that cannot fit in the record is rejected before the
      // arrays are allocated.
      checkCount(nPoints,16);
      //Here we assume there is only one part and that nPoints is
      //the total number of points.
      double[] xi=new double[nPoints];
      double[] yi=new double[nPoints];
      for(int i=0;i<nPoints;i++){
        if(_projection!=null){
           // Java evaluates arguments left to right, so x is read before y, as the file stores
           // them.
           _projection.project(xToRadians(readDouble()), yToRadians(readDouble()),_projected);
           xi[i]=_projected.x;
           yi[i]=_projected.y;
        }else{
           xi[i]=readDouble();
           yi[i]=readDouble();
        }
      }
      // The shape is kept when any corner of the record's box lies in the region of interest,
      // checked in degrees. A shape whose corners all lie outside is dropped even if it crosses
      // the region.
      if((xCheck(xMin)&&yCheck(yMin))||
          (xCheck(xMax)&&yCheck(yMax))||
           (xCheck(xMax)&&yCheck(yMin))||
            (xCheck(xMin)&&yCheck(yMax))){
         //create poly line, add it to the data structure and to user's list of
         //new components
         LxGisPolyline poly=new LxGisPolyline.Double(xi,yi,2);
         _data.addObject((LxGisComponent)poly,_currentLayerIndex,0);
	      // The ID is the shape index that readDBF uses.
	      poly.setID(new Integer(_currentShape));
         _shapes.addElement(poly);
      }   
   }
  
   
   /**
    * reads a polyline or polygon; each part becomes its own component when
    * its bounding box touches the region of interest.
    * @param filled - true to create polygons, false for open polylines.
    * @throws IOException
    */
   private void readPolyline(boolean filled) throws IOException {
      double xMin=readDouble();
      double yMin=readDouble();
      double xMax=readDouble();
      double yMax=readDouble();
      int nParts=readInt();
      int nPoints=readInt();
      // Each part index is a 4-byte int and each point 16 bytes; both counts must fit the record
      // length.
      checkCount(nParts,4);
      checkCount(nPoints,16);
      int[] parts=new int[nParts];
      for(int i=0;i<nParts;i++){
         parts[i]=readInt();
         // Part starts must be non-decreasing and within the point count, and the first must be 0.
         // This lets the loop below always land on the next part start.
         if(parts[i]<(i==0?0:parts[i-1])||parts[i]>nPoints){
           throw new IOException("Bad part index");
         }
      }
      if(nParts>0&&parts[0]!=0)throw new IOException("Bad part index");
      // Points per part: parts {0,4,9} with 12 points give 4, 5 and 3.
      int[] nums=new int[nParts];
      for(int i=0;i<nParts;i++){
         if(i!=nParts-1){
           nums[i]=parts[i+1]-parts[i];
         }else{
           nums[i]=nPoints-parts[i];
         }
      }
      double[] xi=null;
      double[] yi=null;
      int currentPart=0;
      int p=0;
      int i=0;
      while(i<nPoints){
        // An empty part, from a repeated start index, only advances currentPart without reading
        // points.
        if(i==parts[currentPart]){
          int np=nums[currentPart];
          if(np>0){
            xi=new double[np];
            yi=new double[np];
            for(int j=0;j<np;j++){
              double x=readDouble();
              double y=readDouble();
              // The record box read above is replaced by this part's own box in unprojected
              // degrees, so each part is tested against the region separately.
              if(j==0){
                xMin=x;
                yMin=y;
                xMax=x;
                yMax=y;
              }else{
                xMin=Math.min(x,xMin);
                yMin=Math.min(y,yMin);
                xMax=Math.max(x,xMax);
                yMax=Math.max(y,yMax);
              }
              if(_projection!=null) {   
                _projection.project(xToRadians(x), yToRadians(y),_projected);
                xi[j]=_projected.x;
                yi[j]=_projected.y;
              } else {
                xi[j]=x;
                yi[j]=y;
              } 
              i++;
            }
            if((xCheck(xMin)&&yCheck(yMin))||
               (xCheck(xMax)&&yCheck(yMax))||
                (xCheck(xMax)&&yCheck(yMin))||
                 (xCheck(xMin)&&yCheck(yMax))){
              //create the appropriate component and add it to the data structure 
              if(filled){
                LxGisPolyline poly=
                  new LxGisPolyline.Double(xi,yi,0);
                _data.addObject((LxGisComponent)poly,_currentLayerIndex,0);
		            poly.setID(new Integer(_currentShape));
                _shapes.addElement(poly);
              }else{
                LxGisPolyline poly=
                  new LxGisPolyline.Double(xi,yi,2);
                _data.addObject((LxGisComponent)poly,_currentLayerIndex,0);
                _shapes.addElement(poly);
		          poly.setID(new Integer(_currentShape));
              }
            }
          }
          currentPart++;
        }
      }      
   }

   /** Reads a point and adds it when it lies within the region of interest. **/
   private final void readPoint() throws IOException {
      double x=readDouble();
      double y=readDouble();
      // Tested in degrees before projecting. Points outside the region are skipped but still
      // counted in _currentShape.
      if(xCheck(x)&&yCheck(y)){
          if(_projection!=null){
            _projection.project(xToRadians(x), yToRadians(y),_projected);
            x=_projected.x;
            y=_projected.y;
          } 
          ExtendedPoint point=new ExtendedPoint(x,y);
          _data.addObject(point,_currentLayerIndex,0);
	  		point.setID(new Integer(_currentShape));
          _shapes.addElement(point);
      }
   }
   
   /** Checks that a count of items of the given size fits in the current record. **/
   private void checkCount(int count, int bytesEach) throws IOException {
      // _recordLength is in 16-bit words, so the record holds 2*_recordLength bytes. With 100
      // words, 12 points of 16 bytes fit and 13 do not. The long product keeps large counts from
      // overflowing.
      if(count<0||(long)count*bytesEach>2L*_recordLength){
        throw new IOException("Bad record");
      }
   }

   //***************************************************************************
   //* Little-endian methods for reading the file
   //***************************************************************************
   private final double readDouble() throws IOException {
      long l=0;
      // Bytes come least significant first; the long shift keeps the upper bytes.
      for(int i=0,shift=0;i<8;i++,shift+=8){
        long current=_currentStream.readUnsignedByte();
        l+=current<<shift;
      }
      return Double.longBitsToDouble(l);
   }
   
   private final int readInt() throws IOException {
      int in=0;
      for(int i=0,shift=0;i<4;i++,shift+=8){
        int current=_currentStream.readUnsignedByte();
        // The fourth byte shifted by 24 sets the sign bit when it is above 127, giving the same
        // value as a signed read.
        in+=current<<shift;
      }
      return in;
   }

   private final short readShort() throws IOException {
      short in=0;
      for(int i=0,shift=0;i<2;i++,shift+=8){
        int current=_currentStream.readUnsignedByte();
        // The compound assignment narrows to short, so bytes 0x00 0x80 give -32768.
        in+=current<<shift;
      }
      return in;
   }

   /**
    * One buffer shared by every instance, so lengths must not exceed 512.
    */
   static byte readStringBytes[] = new byte[512];

   private final String readString(int length) throws IOException {
      String s = null;
      int last = 0;

      for( int c = 0 ; c < length ; c ++ ) {
         readStringBytes[ c ] = _currentStream.readByte();
         // Counts non-zero bytes, so "POP" padded with zeros to 11 bytes gives "POP". Bytes are
         // decoded with the platform default charset.
         if ( readStringBytes[ c ] != 0 ) last ++;
      }

      return new String( readStringBytes , 0 , last );

   }
   
   /**
    * A projection object that is applied to all coordinates.  A projection for the 
    * shapefile can be specified at anytime.
    * @param proj - a projection object
    */
   public final void setProjection(LxGisProjection proj){
      // Applies to coordinates read afterwards; bounds already read stay as they were.
      _projection=proj;
   }
   
   /**
    * returns the current projection 
    * @return a reference to the current projection
    */
   public final LxGisProjection getProjection(){
      return _projection;
   }

   /**
    * Region of interest in degrees. Shapes outside it are dropped, and coordinates passed to the
    * projection are clamped to it.
    */
   double _longMin=-180.;
   double _latMin=-60.;
   double _longMax=180.;
   double _latMax=75.;
   
   /**
    * Must be set before read to affect which shapes are kept.
    */
   public void setRegionOfInterest(double longMin,double latMin,
   double longMax,double latMax){
      _longMin=longMin;
      _latMin=latMin;
      _longMax=longMax;
      _latMax=latMax;
   }

   /**
    * Clamps to the region's longitude range before converting, so 200 with the default range gives
    * the radians of 180.
    */
   public double xToRadians(double deg){
      if(deg>_longMax){
        return Math.toRadians(_longMax);
      }else if(deg<_longMin){
        return Math.toRadians(_longMin);
      }   
      return Math.toRadians(deg);
   }
   
   public double yToRadians(double deg){
      if(deg>_latMax){
        return Math.toRadians(_latMax);
      }else if(deg<_latMin){
        return Math.toRadians(_latMin);
      }   
      return Math.toRadians(deg);
   }
   
   /**
    * Both limits are inclusive.
    */
   public boolean xCheck(double deg){
      if(deg>_longMax){
        return false;
      }else if(deg<_longMin){
        return false;
      }   
      return true;
   }

   public boolean yCheck(double deg){
      if(deg>_latMax){
        return false;
      }else if(deg<_latMin){
        return false;
      }   
      return true;
   }

}
