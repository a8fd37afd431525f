package org.selralio.azahar.core;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;

/**
 * Clase que implementa el método main de AzaharUI, y crea el Manager
 */
public final class Core {

    /** Constante para devolver un error al S.O. cuando no es capaz de crear los directorios. */
    private static final int ERROR_LOG = 1;

    /**
     * Private because the class only holds main.
     */
    private Core() {
    }

    /**
     * Método principal de Azahar. Crea los directorios, inicializa el servicio de log,
     * registra algunas propiedades del sistema y arranca el thread del Manager.
     */
    public static void main(String[] args) {
        boolean logFile = false;

        // Exits with status 1 before logging or the Manager start if the directories cannot be
        // created.
        if (!Utils.createDirectories()) {
            //No se han podido crear los directorios, entonces salir
            System.err.println("Cannot create directories");
            System.exit(Core.ERROR_LOG);
        }

        // A failed log initialisation is reported on stderr, but startup continues.
        logFile = Log.init("azahar");

        if (!logFile) {
            System.err.println("Log initialization has failed. No log service during this execution.");
        }

        //Imprime información del sistema
        Log.logInfo("java.version: " + System.getProperty("java.version"));
        Log.logInfo("java.vm.specification.version: " + System.getProperty("java.vm.specification.version"));
        Log.logInfo("java.vm.specification.name: " + System.getProperty("java.vm.specification.name"));
        Log.logInfo("java.vm.version: " + System.getProperty("java.vm.version"));
        Log.logInfo("java.vm.name: " + System.getProperty("java.vm.name"));
        Log.logInfo("java.specification.version: " + System.getProperty("java.specification.version"));
        Log.logInfo("java.specification.name: " + System.getProperty("java.specification.name"));
        Log.logInfo("os.name: " + System.getProperty("os.name"));
        Log.logInfo("os.arch: " + System.getProperty("os.arch"));
        //Inicia una instancia del administrador del sistema
        Log.logInfo("Inicializaci\u00f3n del manager");

        //Arranca la instancia estatica de Manager
        Manager.getInstance().startThread();
    }

}
