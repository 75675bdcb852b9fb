/*
 * Holds only public long fields, each starting at zero, and has no methods of its own.
 */
package com.google.android.gms.internal;

/**
 * Stand-in for the ad SDK's internal cipher state: the state words that the bitslice transforms
 * mix in place.
 */
public class zzca {

    public long zzaaa, zzaab, zzaac, zzaad, zzaae, zzaaf;
    public long zzaag, zzaah, zzaai, zzaaj, zzaak, zzaal;
    public long zzaam, zzaan, zzaao, zzaap, zzaaq, zzaar;
    public long zzaas, zzaat, zzaau, zzaav, zzaaw, zzaax;
    public long zzaay, zzaaz, zzaba, zzabb, zzabc, zzabd;
    public long zzabe, zzabf, zzabg, zzabh, zzabi, zzabj;
    public long zzabk, zzabl, zzabm, zzabn, zzabo, zzabp;
    public long zzabq, zzabr, zzabs, zzabt, zzabu, zzabv;
    public long zzabw, zzabx, zzaby, zzabz, zzaca, zzacb;
    public long zzacc, zzacd, zzace, zzacf, zzacg, zzach;
    public long zzaci, zzacj, zzack, zzacl, zzacm, zzacn;
    public long zzaco, zzacp, zzacq, zzacr, zzacs, zzact;
    public long zzacu, zzacv, zzacw, zzacx, zzacy, zzacz;
    public long zzada, zzadb, zzadc, zzadd, zzade, zzadf;
    public long zzadg, zzadh, zzadi, zzadj, zzadk, zzadl;
    public long zzadm, zzadn, zzado, zzadp, zzadq, zzadr;
    public long zzads, zzadt, zzadu, zzadv, zzadw, zzadx;
    public long zzady, zzadz, zzaea, zzaeb, zzaec, zzaed;
    public long zzaee, zzaef, zzaeg, zzaeh, zzaei, zzaej;
    public long zzaek, zzael, zzaem, zzaen, zzaeo, zzaep;
    public long zzaeq, zzaer, zzaes, zzaet, zzaeu, zzaev;
    public long zzaew, zzaex, zzaey, zzaez, zzafa, zzafb;
    public long zzafc, zzafd, zzafe, zzaff, zzafg, zzafh;
    public long zzafi, zzafj, zzafk, zzafl, zzafm, zzafn;
    public long zzafo, zzafp, zzafq, zzafr, zzafs, zzaft;
    public long zzafu, zzafv, zzafw, zzafx, zzafy, zzafz;
    public long zzaga, zzagb, zzagc, zzagd, zzage, zzagf;
    public long zzagg, zzagh, zzzc, zzzd, zzze, zzzf;
    public long zzzg, zzzh, zzzi, zzzj, zzzk, zzzl;
    public long zzzm, zzzn, zzzo, zzzp, zzzq, zzzr;
    public long zzzs, zzzt, zzzu, zzzv, zzzw, zzzx;
    public long zzzy, zzzz;
}
