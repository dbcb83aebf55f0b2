package vm;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Stand-in for the device VM: runs a JUnit 4 test class as a program on the stand-in VM.
 */
public class VmRunner extends BlockJUnit4ClassRunner {

	public VmRunner(Class<?> test) throws ClassNotFoundException, InitializationError {
		super(Vm.VM.loadClass(test.getName()));
	}
}
