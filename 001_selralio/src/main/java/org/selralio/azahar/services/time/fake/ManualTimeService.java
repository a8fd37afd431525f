package org.selralio.azahar.services.time.fake;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.time.ITimeService;
import org.selralio.azahar.services.time.WaitLock;

/**
 * Servicio de tiempo para entornos de pruebas. La velocidad de incremento no
 * depende del tiempo real, sino que se incrementa manualmente con un metodo del
 * servicio. De esta forma pueden probarse temporizadores de forma acelerada,
 * sin que sea necesario esperar el tiempo potencialmente largo real que tardara
 * una espera de un intervalo largo. Este servicio requiere el uso de DUMBWAITLOCKS,
 * por lo que no podrán mezclarse, de forma que si se usa este servicio, las esperas
 * deberán obtener su DUMBWAITLOCK correspondiente mediante el metodo
 * getWaitLock del servicio, y las esperas se completan mediante un metodo del
 * servicio.
 */
public class ManualTimeService implements ITimeService {

	/**
	 * Simulated clock in milliseconds. It starts at 0, changes only through addTime, and goes back
	 * to 0 on stop.
	 */
	private long time;
	/**
	 * Pending waits, kept sorted by ascending end time so that checkWaits can stop at the first
	 * one that has not expired.
	 */
	private final List waits = new LinkedList();

	public void start(IServiceContext context, Config config) {}

	public void stop() {
		waits.clear();
		time = 0;
	}

	static Class serviceInterfaceClass;
	public String getServiceInterface(){
		Class c = serviceInterfaceClass;
		if (c == null){
			try { c = serviceInterfaceClass =
				Class.forName("org.selralio.azahar.services.time.ITimeService"); }
			catch (ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
		}
		return c.getName();
	}

	public long getTime() { return time; }

	/**
	 * Agrega la cantidad de milisegundos indicada como tiempo. se desencadenarán
	 * todas las esperas que hayan expirado hasta este punto.
	 * @param time milisegundos a sumar al tiempo actual.
	 */
	public void addTime(long time) {
		// After adding, every wait with an end time at or before the new time is released.
		this.time = this.time + time;
		checkWaits();
	}

	public void waitInterval(long interval, WaitLock lock) throws InterruptedException {
		if (!(lock instanceof DumbWaitLock)) throw new IllegalArgumentException("wrong lock.");
		// evitar desbordamiento
		interval = Math.min(interval, Long.MAX_VALUE - time);
		Wait wait = new Wait(time + interval, (DumbWaitLock) lock);
		synchronized (wait) {
			synchronized (waits) {
				waits.add(wait);
				// Sorting after every add keeps the list ordered. The sort is stable, so equal end times
				// keep their arrival order.
				Collections.sort(waits);
			}
			// Blocks the caller until addTime reaches the end time or interruptWait releases the lock.
			wait.wait((DumbWaitLock) lock);
		}
	}

	public void interruptWait(WaitLock lock) {
		if (!(lock instanceof DumbWaitLock)) throw new IllegalArgumentException("wrong lock.");
		((DumbWaitLock) lock).release();
	}

	public WaitLock getWaitLock() {
		return new DumbWaitLock();
	}

	private void checkWaits() {
		// las esperas estan ordenadas; se para en la primera no expirada
		synchronized (waits) {
			for (Iterator it = waits.iterator(); it.hasNext();){
				if (!((Wait) it.next()).check(time)) break;
			}
		}
	}

	private static class Wait implements Comparable{

		private final long endTime;
		private final DumbWaitLock lock;

		public Wait(long endTime, DumbWaitLock lock){
			this.endTime = endTime;
			this.lock = lock;
		}

		public boolean check(long currentTime){
			boolean result = hasExpired(currentTime);
			if (result) lock.release(this);
			return result;
		}

		public boolean hasExpired(long currentTime){
			// The end time is inclusive: a wait expires when the time equals it.
			if (currentTime >= endTime)
				return true;
			else
				return false;
		}

		public void interrupt(){
			lock.release(this);
		}

		public void wait(DumbWaitLock lock) throws InterruptedException{
			lock.hold(this);
		}

		public int compareTo(Object another) {
			Wait wait = (Wait) another;
			// se ordenan de menor a mayor por tiempo fin.
			if (endTime < wait.endTime) return -1;
			if (endTime > wait.endTime) return 1;
			return 0;
		}

	}

	/**
	 * Este tipo de lock solo se usa para este servicio de test.
	 */
	private static class DumbWaitLock implements WaitLock{
		private final List locks = new LinkedList();
		/**
		 * Registers the wait and then blocks on its monitor. A wait that is already registered
		 * returns at once.
		 */
		public void hold(Wait wait) throws InterruptedException{
			synchronized (wait) {
				boolean added;
				synchronized (locks) {
					added = !locks.contains(wait);
					if (added) locks.add(wait);
				}
				if (added){
					wait.wait();
				}
			}
		}
	
		/**
		 * Libera el lock si esta enclavada por el wait especificado.
		 * @param wait espera a liberar.
		 */
		public void release(Wait wait) {
			synchronized (wait) {
				synchronized (locks) {
					if (locks.contains(wait)){
						wait.notify();
						// Removing the wait makes a second release of the same wait do nothing.
						locks.remove(wait);
					}
				}
			}
		}
	
		/**
		 * Libera todos los locks.
		 */
		public void release(){
			// Wakes every registered wait but leaves them registered.
			List copy;
			synchronized (locks) { copy = new LinkedList(locks); }
			for (Iterator it = copy.iterator(); it.hasNext();){
				Object lock = it.next();
				synchronized (lock) { lock.notify(); }
			}
		}
	}

}
