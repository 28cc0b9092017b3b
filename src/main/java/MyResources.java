/*
 * Loads a set of resource files fully into memory from an index resource and returns them by name.
 * Read must run first: it reads a count, then a name and a byte size per file, allocates each
 * buffer and fills it from the named resource. getFile then finds a buffer by exact name, and
 * dispose drops all of them.
 */
import java.io.InputStream;

class MyResources {
   public int m_nNumberFiles;
   public String[] m_strFileNames;
   public int[] m_nFileSizes;
   private byte[][] fileData;

   public MyResources() {}


   public void dispose() {
      for(int i = 0; i < this.m_nNumberFiles; ++i) {
         this.fileData[i] = null;
      }

      this.fileData = null;
      this.m_nFileSizes = null;
      this.m_strFileNames = null;
   }

   /**
    * Reads decimal digits up to a CR and skips the byte after it, e.g. "12" then CR LF gives 1,
    * then 12.
    */
   private int readNumber(InputStream aStream) throws Exception {
      int temp = 0;

      int cInput;
      do {
         cInput = aStream.read();
         if(cInput != 13) {
            temp = temp * 10 + cInput - 48;
         }
      } while(cInput != 13);

      aStream.read();
      return temp;
   }

   /**
    * Same CR-terminated format as readNumber, returning the text without the CR.
    */
   private String readLine(InputStream aStream) throws Exception {
      String temp = "";

      int cInput;
      do {
         cInput = aStream.read();
         if(cInput != 13) {
            temp = temp + (char)cInput;
         }
      } while(cInput != 13);

      aStream.read();
      return temp;
   }

   /**
    * Any error ends loading without notice, leaving the remaining buffers zero-filled or not
    * allocated.
    */
   public void Read(String aFileName, String aName) {
      try {
         InputStream indexStream = this.getClass().getResourceAsStream(aFileName);
         this.m_nNumberFiles = this.readNumber(indexStream);
         this.m_strFileNames = new String[this.m_nNumberFiles];
         this.m_nFileSizes = new int[this.m_nNumberFiles];
         this.fileData = new byte[this.m_nNumberFiles][];


         int index;
         for(index = 0; index < this.m_nNumberFiles; ++index) { // for each resource file
            this.m_strFileNames[index] = this.readLine(indexStream);
            this.m_nFileSizes[index] = this.readNumber(indexStream);
            this.fileData[index] = new byte[this.m_nFileSizes[index]];
         }

         indexStream.close();

         for(index = 0; index < this.m_nNumberFiles; ++index) {      // for each resource file
            InputStream fileStream = this.getClass().getResourceAsStream(this.m_strFileNames[index]);
            int got = 0;
            int n;
            // Reads repeatedly because one read may return fewer bytes than asked; stops at the
            // declared size or at the end of the stream.
            while(got < this.m_nFileSizes[index] && (n = fileStream.read(this.fileData[index], got, this.m_nFileSizes[index] - got)) > 0) {
               got += n;
            }
            fileStream.close();
         }
      } catch (Exception ex) {
      }

   }

   /**
    * Linear search by exact name; returns null when no entry matches.
    */
   public byte[] getFile(String aName) {
      for(int i = 0; i < this.m_nNumberFiles; ++i) {
         if(aName.equals(this.m_strFileNames[i])) {
            return this.fileData[i];
         }
      }

      return null;
   }
}
