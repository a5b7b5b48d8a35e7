import org.junit.After;
import org.junit.Before;

/**
 * Starts a game on an empty record store before each test and ends it after.
 */
abstract class PhoneCase {
   Phone phone;

   ResourceManager data;

   @Before
   public void start() throws Exception {
      // null gives each test an empty store, so no record carries over.
      this.phone = new Phone(null);
      this.data = this.phone.data;
   }

   @After
   public void quit() throws Exception {
      this.phone.quit();
   }
}
