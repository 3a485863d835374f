/*
 * Keeps one shared, ordered list of host names that callers try in turn, built from a single
 * configured domain. setDomain normalizes the domain and splits it into labels. For hosts whose
 * second-level label is "gw-dv", it adds region-based anycast and backup alias names, plus .io and
 * .xyz variants, in an order set by a stored preference. ipMap maps each alias to an IP and is
 * published after every rebuild. getUrl and nextIndex let a caller step through the list by index,
 * wrapping to 0, while a non-empty dvdm domain from TokenManager replaces every URL. Public
 * instance methods other than resolveRegion are synchronized on the instance, so a rebuild and a
 * lookup never interleave.
 */
package com.selnera;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class EndpointManager {

    /**
     * Volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value also sees the fields the constructor set.
     */
    private static volatile EndpointManager instance = null;

    private Context context = null;
    private String domain = null;

    private String region = null;
    private String fallbackDomain = null;
    /**
     * Ordered list of host names, with a port if the domain had one; getUrl reads it by position,
     * and buildEndpoints clears and refills it in place.
     */
    private List<String> endpoints = null;
    /**
     * Maps alias host names (without port) to IP strings; buildEndpoints replaces it with a new
     * map on each rebuild, so a map already published is not changed by later rebuilds.
     */
    private Map<String, String> ipMap = null;
    private List<String> anycastIps = null;
    private List<String> eipIps = null;
    private Map<String, String> extraMap = null;
    private List<String> extraList = null;
    private int index = 0;
    private List<String> spare = null;

    /**
     * The context passed on the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static EndpointManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EndpointManager.class) {
                if (instance == null) {
                    instance = new EndpointManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the next position with wrap-around: with 3 endpoints, 0 gives 1, 1 gives 2 and 2
     * gives 0. An empty list always gives 0. The parameter shadows the index field, which this
     * method leaves unchanged.
     */
    public synchronized int nextIndex(int index) {
        try {
            if (this.endpoints.size() == 0)
                return 0;

            if (++index < this.endpoints.size())
                return index;
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }

        return 0;
    }

    public synchronized String getPrimaryUrl() {
        try {
            // The dvdm domain takes precedence over the configured one. Null is returned only if
            // an exception is caught.
            String dvdmDomain = TokenManager.getInstance().getDvdmDomain(this.context);
            if (StringUtils.isNotEmpty(dvdmDomain)) {
                return "https://" + dvdmDomain;
            } else {
                return "https://" + this.domain;
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }

        return null;
    }

    /**
     * setDomain copies domain into fallbackDomain, so without a dvdm domain this returns the same
     * URL as getPrimaryUrl.
     */
    public synchronized String getFallbackUrl() {
        try {
            String dvdmDomain = TokenManager.getInstance().getDvdmDomain(this.context);
            if (StringUtils.isNotEmpty(dvdmDomain)) {
                return "https://" + dvdmDomain;
            } else {
                return "https://" + this.fallbackDomain;
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }

        return null;
    }

    /**
     * Splits a host into its last label ("first"), the label before it ("second"), everything
     * earlier joined back with dots ("third"), and an optional port. For example,
     * "a.b.gw-dv.com:8443" gives first "com", second "gw-dv", third "a.b" and port "8443". It
     * returns null for an empty or one-label host, so "host:443" yields null.
     */
    private Map<String, String> splitHost(String host) {
        if (StringUtils.isEmpty(host)) {
            return null;
        }

        String[] labels;
        String[] labelAndPort;
        String first = "";
        String second = "";
        String third = "";
        String port = "";
        StringBuilder thirdBuilder;

        labels = host.split("\\.");

        if (labels.length < 2) {
            return null;
        }

        first = labels[labels.length - 1];

        // A port is only split off when the last label holds exactly one colon and the part after
        // it parses to a non-zero int. "com:0" or "com:x" stays whole as first, with port "".
        if (first.contains(":")) {
            labelAndPort = first.split(":");

            if (labelAndPort.length == 2) {
                try {
                    int portNumber = Integer.parseInt(labelAndPort[1]);
                    if (portNumber != 0) {
                        port = labelAndPort[1];
                        first = labelAndPort[0];
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        second = labels[labels.length - 2];

        thirdBuilder = new StringBuilder();

        // Each label gets a trailing dot, and the last one is removed below, so "a" and "b" become
        // "a.b".
        for (int i = 0; i < labels.length - 2; i++) {
            thirdBuilder.append(labels[i]);
            thirdBuilder.append(".");
        }

        // When the host has exactly two labels the builder is empty here, and third stays "".
        if (thirdBuilder.length() > 0) {
            thirdBuilder.deleteCharAt(thirdBuilder.length() - 1);
        }
        third = thirdBuilder.toString();

        Map<String, String> ret = new HashMap<>();

        ret.put("first", first);
        ret.put("second", second);
        ret.put("third", third);
        ret.put("port", port);

        return ret;
    }

    public synchronized String getUrl(int index) {
        try {
            // A non-empty dvdm domain overrides every endpoint, so every index gives the same URL.
            // Indexes past the end fall back to 0; a negative index throws, is logged, and null is
            // returned.
            String dvdmDomain = TokenManager.getInstance().getDvdmDomain(this.context);
            if (StringUtils.isNotEmpty(dvdmDomain)) {
                return "https://" + dvdmDomain;
            } else {
                // An empty list, left when no domain is set or splitHost returned null, gives null
                // rather than a URL.
                if (this.endpoints.size() == 0)
                    return null;

                if (index >= this.endpoints.size())
                    index = 0;

                return "https://" + this.endpoints.get(index);
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }

        return null;
    }

    //按项目将域名分为不同的区
    //原则上SGOTHER > US > EU
    public String resolveRegion(String host) {
        // The name sets are rebuilt from their encoded forms on every call. A name found in a set
        // wins over the suffix rules below, and the whole third part of the host must match
        // exactly.
        Set<String> sgOtherSet = new HashSet<String>(Arrays.asList(
                new String(Base64.decode("em9tYXRvLXpvbWF0bw==", Base64.NO_WRAP)),
                new String(Base64.decode("em9tYXRvLXJpZGVy", Base64.NO_WRAP)),
                new String(Base64.decode("cGF5ZmF6eg==", Base64.NO_WRAP)),
                new String(Base64.decode("YXBheWxhdGVy", Base64.NO_WRAP)),
                new String(Base64.decode("dG9rb3BlZGlh", Base64.NO_WRAP)),
                new String(Base64.decode("YmxpYmxp", Base64.NO_WRAP)),
                new String(Base64.decode("YXRvbWU=", Base64.NO_WRAP)),
                new String(Base64.decode("Z29qZWs=", Base64.NO_WRAP)),
                new String(Base64.decode("YmxpYmxpLXNlbGxlcg==", Base64.NO_WRAP)),
                new String(Base64.decode("YWR2YW5jZS1kZW1v", Base64.NO_WRAP))
        ));

        Set<String> sgHighFlowSet = new HashSet<String>(Collections.singletonList(
                new String(Base64.decode("YWlyYXNpYQ==", Base64.NO_WRAP))
        ));

        Set<String> usSet = new HashSet<String>(Arrays.asList(
                new String(Base64.decode("bmVv", Base64.NO_WRAP)),
                new String(Base64.decode("dGFza3JhYmJpdA==", Base64.NO_WRAP)),
                new String(Base64.decode("YnJpZ2h0aG9yaXpvbnM=", Base64.NO_WRAP)),
                new String(Base64.decode("bmFzYWZjdQ==", Base64.NO_WRAP)),
                new String(Base64.decode("bXliYW1idQ==", Base64.NO_WRAP)),
                new String(Base64.decode("dHJpcGFkdmlzb3I=", Base64.NO_WRAP)),
                new String(Base64.decode("aGFwcHltb25leQ==", Base64.NO_WRAP))
        ));

        Set<String> euSet = new HashSet<String>(Collections.singletonList(
                new String(Base64.decode("Ym9va2luZw==", Base64.NO_WRAP))
        ));

        String region = "";

        // The order of these checks decides the result when a name is in more than one set; a name
        // that matches nothing leaves region as "".
        if (sgHighFlowSet.contains(host)) {
            region = "SGHIGHFLOW";
        } else if (sgOtherSet.contains(host)) {
            region = "SGOTHER";
        } else if (usSet.contains(host)) {
            region = "US";
        } else if (euSet.contains(host)) {
            region = "EU";
        }

        //如果集合中没有，就从域名的后缀判断
        if (StringUtils.isEmpty(region)) {
            // "-sg2" does not end with "-sg", so the two suffix checks never overlap: "shop-sg2"
            // gives SGHIGHFLOW and "shop-sg" gives SGOTHER. A null host would throw here, but
            // callers in this class pass third, which is never null.
            if (host.endsWith("-sg")) {
                region = "SGOTHER";
            } else if (host.endsWith("-sg2")) {
                region = "SGHIGHFLOW";
            } else if (host.endsWith("-us")) {
                region = "US";
            } else if (host.endsWith("-eu")) {
                region = "EU";
            }
        }

        return region;
    }

    /**
     * The order matters. The domain must be normalized before buildEndpoints splits it, and
     * publishing comes last so listeners get the newly built ipMap. A null or empty domain becomes
     * "", which leaves the endpoint list empty.
     */
    public synchronized void setDomain(String domain) {
        this.domain = normalizeDomain(domain);
        this.fallbackDomain = this.domain;
        buildEndpoints();
        EventNotifier.publish(getIpMap());
    }

    /**
     * Removes one trailing dot and a dot just before the port. "x.gw-dv.com." becomes
     * "x.gw-dv.com", and "x.gw-dv.com.:443" becomes "x.gw-dv.com:443". Null or empty input gives
     * "".
     */
    private String normalizeDomain(String domain) {
        try {
            if (StringUtils.isNotEmpty(domain)) {
                if (domain.substring(domain.length() - 1).equals(".")) {
                    domain = domain.substring(0, domain.length() - 1);
                }
                if (domain.contains(".:")) {
                    domain = domain.replace(".:", ":");
                }
                return domain;
            }
        } catch (Throwable ignored) {
        }

        return "";
    }

    public synchronized Map<String, String> getIpMap() {
        return this.ipMap;
    }

    /**
     * The maps and alias lists are replaced before addAnycastIps and addEipIps run, because those
     * methods add to them. For example, "shop-us.gw-dv.com" with anycast first and the default US
     * addresses gives anycast1-shop-us.gw-dv.com, anycast2-shop-us.gw-dv.com,
     * eip1-shop-us.gw-dv.com, shop-us.gw-dv.com, shop-us.gw-dv.io and shop-us.gw-dv.xyz.
     */
    private void buildEndpoints() {
        try {
            this.endpoints.clear();
            this.ipMap = new HashMap<>();
            this.anycastIps = new ArrayList<>();
            this.eipIps = new ArrayList<>();

            Map<String, String> parts = splitHost(this.domain);

            if (parts != null) {
                String first = (parts.get("first") == null ? "" : parts.get("first"));
                String second = (parts.get("second") == null ? "" : parts.get("second"));
                String third = (parts.get("third") == null ? "" : parts.get("third"));
                // A two-label host has no third part, so its names start at second.
                String prefix = third.isEmpty() ? "" : third + ".";
                String port = (parts.get("port") == null ? "" : parts.get("port"));

                // Only "gw-dv" hosts get aliases and extra top-level variants. Any other host
                // gives a single entry: the domain rebuilt from its labels.
                if ("gw-dv".equals(second)) {
                    //build anycast ips
                    addAnycastIps(first, third);

                    //build backup ips
                    addEipIps(first, third);

                    boolean anycastFirst = isAnycastFirst();

                    if (anycastFirst) {
                        if (this.anycastIps != null) {
                            this.endpoints.addAll(this.anycastIps);
                        }

                        if (this.eipIps != null) {
                            this.endpoints.addAll(this.eipIps);
                        }
                    }

                    this.endpoints.add(prefix + second + "." + first);

                    // Skipping the variant equal to the original top-level label keeps the list
                    // free of a duplicate, such as "a.gw-dv.io" appearing twice.
                    if (!"io".equals(first)) {
                        this.endpoints.add(prefix + second + ".io");
                    }

                    if (!"xyz".equals(first)) {
                        this.endpoints.add(prefix + second + ".xyz");
                    }

                    if (!anycastFirst) {
                        if (this.anycastIps != null) {
                            this.endpoints.addAll(this.anycastIps);
                        }

                        if (this.eipIps != null) {
                            this.endpoints.addAll(this.eipIps);
                        }
                    }
                } else {
                    this.endpoints.add(prefix + second + "." + first);
                }

                // The port is added to every entry, alias names included, while the ipMap keys
                // stay without it.
                if (StringUtils.isNotEmpty(port)) {
                    for (int i = 0; i < this.endpoints.size(); i++) {
                        String endpoint = this.endpoints.get(i);
                        this.endpoints.set(i, endpoint + ":" + port);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }
    }

    /**
     * Builds "eipN-<third>.gw-dv.<first>" aliases, numbered from 1, and records each alias and its
     * IP. Both SG regions have no built-in addresses. A JSON array stored under SPVANGOGHEIPS
     * replaces the built-in list completely, even when no region matched. A stored "[]" yields no
     * aliases. If the JSON fails to parse, the error is logged and the built-in list stays.
     */
    private void addEipIps(String first, String third) {
        try {
            String region = this.resolveRegion(third);
            String[] aryEips = null;
            Map<String, String[]> backupIps = new HashMap<String, String[]>();
            backupIps.put("SGHIGHFLOW", new String[0]);
            backupIps.put("SGOTHER", new String[0]);
            backupIps.put("US", new String[]{
                    new String(Base64.decode("NTIuNDIuMTgzLjExNQ==", Base64.NO_WRAP))
            });
            backupIps.put("EU", new String[]{
                    new String(Base64.decode("NTIuMjA5Ljc4Ljg4", Base64.NO_WRAP))
            });
            if (StringUtils.isNotEmpty(region)) {
                aryEips = backupIps.get(region);
            }

            // When third is "", keys take the form "eip1-.gw-dv.com".
            String strEips = DvPrefs.getString(this.context, "SPVANGOGHEIPS");
            JSONArray jsonArray;

            try {
                if (StringUtils.isNotEmpty(strEips)) {
                    jsonArray = new JSONArray(strEips);

                    aryEips = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        aryEips[i] = jsonArray.getString(i);
                    }
                }
            } catch (Throwable throwable) {
                Logger.logError(throwable);
            }

            if (aryEips != null && aryEips.length != 0) {
                for (int i = 0; i < aryEips.length; i++) {
                    String key = "eip" + (i + 1) + "-" + third + "." + "gw-dv" + "." + first;
                    this.ipMap.put(key, aryEips[i]);
                    this.eipIps.add(key);
                }
            } else {
                Logger.logInfo("aryEips is null or empty");
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }
    }

    /**
     * Works like addEipIps but reads SPANYCASTIPS and builds "anycastN-..." aliases. Every named
     * region has two built-in addresses here, so an unmatched region with no stored list is the
     * only case that adds nothing.
     */
    private void addAnycastIps(String first, String third) {
        try {
            String region = this.resolveRegion(third);
            String[] aryAnycastIps = null;
            Map<String, String[]> backupIps = new HashMap<String, String[]>();
            backupIps.put("SGHIGHFLOW", new String[]{
                    new String(Base64.decode("MTMuMjQ4LjE5NS4xODI=", Base64.NO_WRAP)),
                    new String(Base64.decode("NzYuMjIzLjgwLjE0NQ==", Base64.NO_WRAP)),
            });
            backupIps.put("SGOTHER", new String[]{
                    new String(Base64.decode("NzUuMi40Mi4xNDM=", Base64.NO_WRAP)),
                    new String(Base64.decode("OTkuODMuMTUyLjE3OQ==", Base64.NO_WRAP)),
            });
            backupIps.put("US", new String[]{
                    new String(Base64.decode("MTUuMTk3LjE1Ni4xNjY=", Base64.NO_WRAP)),
                    new String(Base64.decode("My4zMy4xNTYuMTc2", Base64.NO_WRAP)),
            });
            backupIps.put("EU", new String[]{
                    new String(Base64.decode("MTMuMjQ4LjE0OC4xNTU=", Base64.NO_WRAP)),
                    new String(Base64.decode("NzYuMjIzLjI1LjE0Mw==", Base64.NO_WRAP)),
            });
            if (StringUtils.isNotEmpty(region)) {
                aryAnycastIps = backupIps.get(region);
            }

            String strIps = DvPrefs.getString(this.context, "SPANYCASTIPS");
            JSONArray jsonArray;

            try {
                if (StringUtils.isNotEmpty(strIps)) {
                    jsonArray = new JSONArray(strIps);

                    aryAnycastIps = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        aryAnycastIps[i] = jsonArray.getString(i);
                    }
                }
            } catch (Throwable throwable) {
                Logger.logError(throwable);
            }

            if (aryAnycastIps != null && aryAnycastIps.length != 0) {
                for (int i = 0; i < aryAnycastIps.length; i++) {
                    String key = "anycast" + (i + 1) + "-" + third + "." + "gw-dv" + "." + first;
                    this.ipMap.put(key, aryAnycastIps[i]);
                    this.anycastIps.add(key);
                }
            } else {
                Logger.logInfo("aryAnycastIps is null or empty");
            }
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }
    }

    /**
     * Every collection starts empty and every string starts as "", so getUrl returns null and
     * getEndpointCount returns 0 until setDomain runs.
     */
    private EndpointManager(Context context) {
        this.context = context;
        this.domain = "";
        this.region = "";
        this.fallbackDomain = "";

        this.endpoints = new ArrayList<>();
        this.ipMap = new HashMap<>();
        this.anycastIps = new ArrayList<>();
        this.eipIps = new ArrayList<>();
        this.extraMap = new HashMap<>();
        this.extraList = new ArrayList<>();
        this.index = 0;
        this.spare = new ArrayList<>();
    }

    /**
     * A missing preference counts as true, so anycast and backup aliases come before the plain
     * host names unless the stored value is false.
     */
    private boolean isAnycastFirst() {
        if (!DvPrefs.contains(this.context, "DVSPANYCASTFIRST"))
            return true;

        return DvPrefs.getBoolean(this.context, "DVSPANYCASTFIRST", true);
    }

    /**
     * Returns 0 before setDomain or when the domain has no dot; callers can check this before
     * stepping through the list with nextIndex.
     */
    public synchronized int getEndpointCount() {
        return endpoints.size();
    }
}
