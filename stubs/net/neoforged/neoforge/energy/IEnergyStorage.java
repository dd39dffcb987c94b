// Stand-in for the host's net.neoforged.neoforge.energy.IEnergyStorage (NeoForge is not available here): energy handler contract.
package net.neoforged.neoforge.energy;
public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);
    int extractEnergy(int toExtract, boolean simulate);
    int getEnergyStored();
    int getMaxEnergyStored();
    boolean canExtract();
    boolean canReceive(); }
