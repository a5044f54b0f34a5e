/*
 * Watches mDNS for the forum service type and turns each resolved IPv4 address into a ForumService
 * that is handed to a consumer. startListening registers the listener through JmmDNS on a
 * background thread and replays services already listed on each JmDNS instance. stopListening
 * removes the listener again. Consumers run on a thread pool, so calls can overlap and arrive in
 * any order. The same service can be delivered more than once, from the replay and from live
 * events.
 */
package de.melledor.i4j.extension.forum.discoverer;

import de.melledor.i4j.extension.forum.ForumService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceEventImpl;

public class ForumMDNSMonitor {

    private static final String FORUM_BONJOUR_EVENT_TYPE = "_czmforum._tcp.local.";

    private final AtomicBoolean _listening = new AtomicBoolean(false);

    private ServiceListener _serviceListener;


    public void startListening(final Consumer<ForumService> consumer) {
        // The atomic swap lets only one of several concurrent callers set up a listener. A call
        // made while already listening is ignored and keeps the first consumer.
        if (_listening.compareAndSet(false, true)) {
            _serviceListener = new JmDNSServiceListener(consumer);

            // register the listener on every JmDNS instance in the background, including those
            // that JmmDNS only creates once it has found their network interface
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                JmmDNS jmmDNS = JmmDNS.Factory.getInstance();
                // The listener is registered before the existing services are listed, so services
                // announced during the listing are still caught, possibly twice.
                jmmDNS.addServiceListener(FORUM_BONJOUR_EVENT_TYPE, _serviceListener);
                for (JmDNS jmDNS : jmmDNS.getDNS()) {

                    // report services that are already available on this JmDNS instance
                    ServiceInfo[] serviceInfos = jmDNS.list(FORUM_BONJOUR_EVENT_TYPE, 0);
                    for (ServiceInfo serviceInfo : serviceInfos) {
                        // Each listed info is wrapped in an event so it goes through the same
                        // serviceResolved path as live announcements. This relies on every
                        // instance being a JmDNSImpl.
                        ServiceEventImpl serviceEvent = new ServiceEventImpl((JmDNSImpl) jmDNS, FORUM_BONJOUR_EVENT_TYPE, "", serviceInfo);
                        _serviceListener.serviceResolved(serviceEvent);
                    }
                }
            });
            // the thread ends once the registration is done
            executor.shutdown();
        }
        // no-reentrant
    }


    public void stopListening() {
        // Stopping only undoes a successful start, and a stop without a start does nothing. After
        // a stop, startListening can run again and creates a fresh listener.
        if (_listening.compareAndSet(true, false)) {
            JmmDNS.Factory.getInstance().removeServiceListener(FORUM_BONJOUR_EVENT_TYPE, _serviceListener);
        }
        // no-reentrant
    }


    private static class JmDNSServiceListener implements ServiceListener {

        private final Consumer<ForumService> _acceptor;

        /**
         * Each listener has its own pool, so a slow consumer, such as one making HTTP requests,
         * does not hold up the mDNS event thread.
         */
        private final Executor _executor = Executors.newCachedThreadPool();

        private JmDNSServiceListener(Consumer<ForumService> acceptor) {
            _acceptor = acceptor;
        }


        @Override
        public void serviceAdded(ServiceEvent event) {
            // nothing - we only listen on resolved objects
        }


        @Override
        public void serviceRemoved(ServiceEvent event) {
            // nothing - we currently don't care about missing services
        }


        @Override
        public void serviceResolved(final ServiceEvent event) {
            // Each IPv4 address yields its own service, so a host announcing two addresses
            // produces two entries. An announcement with only IPv6 addresses produces none.
            for (InetAddress inetAddress : event.getInfo().getInet4Addresses()) {
                String configPath = event.getInfo().getPropertyString("url");
                // A missing or blank "url" property falls back to the default config path.
                if(configPath == null || configPath.trim().isEmpty()) {
                    configPath = ForumService.FORUM_DEFAULT_CONFIG_PATH;
                }
                ForumService service = new ForumService(true, inetAddress, event.getInfo().getPort(), configPath);
                // hand the service to the consumer asynchronously
                _executor.execute(() -> _acceptor.accept(service));
            }
        }

    }

}
