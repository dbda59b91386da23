/*
 * Resolves hostnames for OkHttp through the system resolver, putting IPv4 results first and
 * storing one IPv4 address per host in the map passed in. When a later lookup of that host fails
 * with UnknownHostException, the stored address is returned instead, so the map works as a
 * fallback across calls.
 */
package com.velreren.net.dns2

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class DnsCache(private val cachedDnsMap: MutableMap<String, InetAddress>) : Dns {

    override fun lookup(hostname: String?): List<InetAddress> {
        if (hostname.isNullOrEmpty()) {
            // Empty hostnames are rejected here too, with the same message as null.
            throw UnknownHostException("hostname == null")
        }
        try {
            val addresses = mutableListOf<InetAddress>()
            val address = InetAddress.getAllByName(hostname)
            for (inetAddress in address) {
                // IPv4 addresses go first and are remembered as fallback for failed lookups
                if (inetAddress is Inet4Address) {
                    // Inserting each IPv4 address at index 0 reverses their resolver order, e.g.
                    // [a4, b4, c6] becomes [b4, a4, c6].
                    addresses.add(0, inetAddress)
                    // Overwritten for each IPv4 entry, so the last one the resolver returns is
                    // kept.
                    cachedDnsMap[hostname] = inetAddress
                } else {
                    addresses.add(inetAddress)
                }
            }

            return addresses
        } catch (npe: NullPointerException) {
            val unknownHostException = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            unknownHostException.initCause(npe)
            throw unknownHostException
        } catch (uhe: UnknownHostException) {
            // A host that never resolved to an IPv4 address has no entry, so the original
            // exception is rethrown.
            if (cachedDnsMap.containsKey(hostname) && cachedDnsMap[hostname] != null) {
                return arrayOf(cachedDnsMap[hostname]!!).asList()
            } else {
                throw uhe
            }
        }
    }

}
